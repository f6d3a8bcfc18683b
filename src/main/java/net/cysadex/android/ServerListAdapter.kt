/*
 * Shows servers in a RecyclerView and keeps their favorite marks in SharedPreferences under the
 * key favorite_servers. A row tap goes to the listener's onItemClick. A lock-icon tap either opens
 * the premium screen for a locked server or flips the favorite flag, saves it, refreshes the list
 * and tells the listener. The servers list is shared state: the view holders replace it, and
 * updateServers rebuilds it, reading the saved favorites when favorite filtering is on.
 */
package net.cysadex.android

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * isFilteringFavorites starts false, so the full list is shown until setFilteringFavorites(true)
 * is called.
 */
class ServerListAdapter(
    private val context: Context,
    var servers: List<Server>,
    private val itemClickListener: OnItemClickListener,
    private var isFilteringFavorites: Boolean = false
) : RecyclerView.Adapter<ServerListAdapter.ServerViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(server: Server)
        fun onFavoriteStatusChanged(server: Server)
    }

    inner class ServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serverName: TextView = itemView.findViewById(R.id.server_name)
        val serverCity: TextView = itemView.findViewById(R.id.server_city)
        val regionIcon: ImageView = itemView.findViewById(R.id.region_icon)
        val lockIcon: ImageView = itemView.findViewById(R.id.lock_icon)
        val statusIndicator: ImageView = itemView.findViewById(R.id.status_indicator)
        val lockBG : View = itemView.findViewById(R.id.locked_bg)

        init {
            lockIcon.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or rebound, so a
                // click at that moment is dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val server = servers[position]
                    if (server.isLocked) {

                        val intent = Intent(context, activity_premium::class.java)
                        context.startActivity(intent)

                    } else {
                        // Server is a data class, so copy gives a new row object with the flag
                        // flipped. The list is rebuilt as a new mutable copy instead of being
                        // changed in place.
                        val newServer = server.copy(isFavorite = !server.isFavorite)
                        servers = servers.toMutableList().apply {
                            set(position, newServer)
                        }

                        // Saving comes before updateServers so that, in favorites mode,
                        // getFavoriteServers already sees the change and an unstarred server drops
                        // out of the shown list.
                        updateFavoriteServers(newServer)
                        updateServers(servers)
                        itemClickListener.onFavoriteStatusChanged(newServer)
                    }
                }
            }

            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val selectedServer = servers[position]
                    itemClickListener.onItemClick(selectedServer)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return ServerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        val server = servers[position]
        holder.serverName.text = server.name
        holder.serverCity.text = server.city
        holder.regionIcon.setImageResource(server.regionIconResId)
        // The lock takes precedence, so a locked server shows lock_true even when it is marked
        // favorite.
        holder.lockIcon.setImageResource(
            when {
                server.isLocked -> R.raw.lock_true
                server.isFavorite -> R.raw.lock_false_fav
                else -> R.raw.lock_false
            }
        )
        holder.lockBG.visibility = if (server.isLocked) View.VISIBLE else View.GONE
        holder.statusIndicator.setImageResource(R.drawable.server_curcle)
    }

    override fun getItemCount(): Int {
        return servers.size
    }

    // Метод для обновления списка серверов
    fun updateServers(newServers: List<Server>, inSearch: Boolean = false) {
        // In favorites mode newServers is not used, and the result is the current list filtered by
        // the saved set. For example, three shown servers with one saved give one row. With
        // inSearch set, newServers is shown unfiltered.
        servers = if (inSearch || !isFilteringFavorites) newServers else getFavoriteServers()
        notifyDataSetChanged()
    }

    // Метод для установки текущего режима фильтрации (например, "Все серверы" или "Избранные серверы")
    fun setFilteringFavorites(isFiltering: Boolean) {
        isFilteringFavorites = isFiltering
        // Passing the current list lets updateServers apply the new mode to what is shown now.
        updateServers(servers) // Обновить список в соответствии с выбранным режимом
    }

    fun getFilteringFavorites(): Boolean {
        return isFilteringFavorites
    }

    // Метод для обновления избранных серверов в SharedPreferences
    fun updateFavoriteServers(server: Server) {
        val sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // The stored set is copied before editing, since the set returned by getStringSet should
        // not be modified. The copy keeps insertion order and ignores a duplicate add.
        val favoriteServers = LinkedHashSet(sharedPref.getStringSet("favorite_servers", LinkedHashSet()) ?: LinkedHashSet())

        if (server.isFavorite) {
            favoriteServers.add(server.server)
        } else {
            favoriteServers.remove(server.server)
        }

        val editor = sharedPref.edit()
        editor.putStringSet("favorite_servers", favoriteServers)
        editor.apply()
    }

    // Метод для получения списка избранных серверов
    fun getFavoriteServers(): List<Server> {
        val sharedPref = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val favoriteServersSet = sharedPref.getStringSet("favorite_servers", LinkedHashSet()) ?: LinkedHashSet()
        // The result follows the order of servers, not of the saved set, and saved names with no
        // matching server are ignored.
        return servers.filter { favoriteServersSet.contains(it.server) }
    }
}
