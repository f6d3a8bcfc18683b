/*
 * Shows a list of servers built from a JSON payload, first from the copy cached in shared
 * preferences and then from a network refresh that runs at most once a minute. displayServers
 * rebuilds allServers and a new adapter from a payload. loadFavoriteServers re-derives the
 * favorite flags and favoriteServers from the stored favorite set. The two tabs choose which list
 * the adapter shows, and search filters within the active tab. Choosing an unlocked server stores
 * it in preferences and opens the main activity, while a locked one leads to the premium screen.
 */
package net.cysadex.android

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class activity_servers : Locales() {

    private lateinit var adapter: ServerListAdapter
    private var allServers: List<Server> = listOf()
    private var favoriteServers: List<Server> = listOf()
    /**
     * 60,000 ms is the least gap between two network refreshes, measured against the stored
     * last_request_time.
     */
    private val ONE_MINUTE_MILLIS = 1 * 60 * 1000L
    /**
     * Language key used in displayServers to pick an entry of the payload's "locales" object.
     */
    private var lang = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lang = getCurrentLanguage()
        // The locale lookup is done with "cn" and "ua" rather than the language codes "zh" and
        // "uk".
        if (lang == "zh") lang = "cn"
        if (lang == "uk") lang = "ua"
        setContentView(R.layout.activity_servers)



        // Pads the root view by the system bar sizes so content is not drawn under them; the
        // insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val searchInput  = findViewById<EditText>(R.id.input_server)
        // The filter runs after every edit, on the full current text.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filterServers(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<Button>(R.id.button_random).setOnClickListener {
            selectRandomServer()
        }


        val buttonFav = findViewById<Button>(R.id.switch_fav)
        val buttonAll = findViewById<Button>(R.id.switch_all)

        val switchStroke = findViewById<View>(R.id.switch_stroke)
        // One LayoutParams object is mutated by both tab buttons: a bias of 0 moves the stroke
        // under "All" and a bias of 1 moves it under the favorites tab.
        val switchParams = switchStroke.layoutParams as ConstraintLayout.LayoutParams

        switchStroke.layoutParams = switchParams

        buttonFav.setOnClickListener {
            switchParams.horizontalBias = 1.0f
            switchStroke.layoutParams = switchParams
            buttonAll.setTextColor(Color.parseColor("#B8C9DB"))
            buttonFav.setTextColor(Color.parseColor("#00D8FF"))
            // Recomputed before use so that stars toggled since the last display are reflected in
            // favoriteServers.
            loadFavoriteServers()
            // Until a list has been displayed there is no adapter, and the tab only changes its
            // look.
            if (!::adapter.isInitialized) return@setOnClickListener
            adapter.setFilteringFavorites(true)
            adapter.updateServers(favoriteServers)
        }

        buttonAll.setOnClickListener {
            switchParams.horizontalBias = 0.0f
            switchStroke.layoutParams = switchParams
            buttonAll.setTextColor(Color.parseColor("#00D8FF"))
            buttonFav.setTextColor(Color.parseColor("#B8C9DB"))
            loadFavoriteServers()
            if (!::adapter.isInitialized) return@setOnClickListener
            adapter.setFilteringFavorites(false)
            adapter.updateServers(allServers)
        }

        // At this point allServers is still empty, so both lists stay empty; displayServers sets
        // each favorite flag itself from the stored set.
        loadFavoriteServers()
        // The cached list is shown at once, then replaced if the refresh below returns new data.
        loadAndDisplayLocalServers()
        sendServerRequest()
    }

    /**
     * Picks from allServers whatever the active tab or search text is. With no list loaded yet, or
     * only locked servers, it shows the premium message instead.
     */
    private fun selectRandomServer() {
        val unlockedServers = allServers.filter { !it.isLocked }
        if (unlockedServers.isNotEmpty()) {
            val randomServer = unlockedServers.random()
            saveSelectedServer(randomServer)
            val intent = Intent(this, activity_main::class.java)
            startActivity(intent)
        } else {
            Toast.makeText(this, getString(R.string.premium_required), Toast.LENGTH_SHORT).show()
        }
    }

    private fun filterServers(query: String) {
        // Search runs only within the active tab. A match on name or city is enough, case is
        // ignored, and an empty query keeps every server. With no list displayed yet, there is
        // nothing to search.
        if (!::adapter.isInitialized) return
        val serversToFilter = if (adapter.getFilteringFavorites()) favoriteServers else allServers
        val filteredServers = serversToFilter.filter { server ->
            server.name.contains(query, ignoreCase = true) || server.city.contains(query, ignoreCase = true)
        }
        adapter.updateServers(filteredServers, true)
    }

    /**
     * Favorites are stored as a set of server keys (Server.server). For example, set {"a-1"} and
     * servers a-1, b-2 give favoriteServers [a-1]. With no stored set, nothing is a favorite.
     */
    private fun loadFavoriteServers() {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val favoriteServersSet = sharedPref.getStringSet("favorite_servers", mutableSetOf()) ?: mutableSetOf()
        allServers = allServers.map { server ->
            server.copy(isFavorite = favoriteServersSet.contains(server.server))
        }
        favoriteServers = allServers.filter { it.isFavorite }
    }

    /**
     * With nothing cached the screen stays empty until the refresh succeeds. A cached payload
     * holding an "error" key is not displayed.
     */
    private fun loadAndDisplayLocalServers() {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val serversJson = sharedPref.getString("servers_json", null)
        println(serversJson)
        val favoriteServersSet = sharedPref.getStringSet("favorite_servers", mutableSetOf()) ?: mutableSetOf()

        serversJson?.let {
            val jsonObject = JSONObject(it)
            if(jsonObject.has("error")) {
                return
            }
            displayServers(jsonObject, favoriteServersSet)
        }
    }


    /**
     * POSTs the stored key and session and, on a valid reply, caches it and redisplays. Callbacks
     * run on an OkHttp background thread, so every UI action goes through runOnUiThread.
     */
    private fun sendServerRequest() {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val session = sharedPref.getString("session", "")
        val key = sharedPref.getString("key", "")

        val currentTime = System.currentTimeMillis()
        val lastRequestTime = sharedPref.getLong("last_request_time", 0)
        // Example: last request at 1,000,000 ms and now 1,045,000 ms gives 45,000 < 60,000, so no
        // request is made and the cached list stands. The default 0 lets the first request
        // through. Only a valid reply stores a new time, so failures do not start the wait.
        if (currentTime - lastRequestTime < ONE_MINUTE_MILLIS) {
            return
        }

        // Reached only after the rate check, so missing credentials are not noticed within a
        // minute of a stored request.
        if (key.isNullOrEmpty() || session.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.session_expire), Toast.LENGTH_SHORT).show()
            val intent = Intent(this, activity_hello::class.java)
            startActivity(intent)
            finish()
            return
        }

        val url = "https://service-host.example:5000/servers"
        val sslUtils = SslUtils()
        // The context and trust manager from SslUtils for the bundled certificate resource are
        // handed together to the client below.
        val (sslContext, trustManager) = sslUtils.getSslContext(this, R.raw.public_cert)

        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .build()

        val requestBody = FormBody.Builder()
            .add("key", key)
            .add("session", session)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@activity_servers, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // Reading the body consumes it, so it is read once and the same text is both
                    // parsed and cached.
                    val jsonResponse = response.body?.string()
                    try {
                        val jsonObject = JSONObject(jsonResponse)
                        // As in the cache path, a payload carrying an "error" key has no servers to
                        // display. It is reported like an unreadable reply and is not cached.
                        if (jsonObject.has("error")) throw JSONException(jsonObject.getString("error"))
                        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putString("servers_json", jsonResponse)
                        // currentTime was taken before the request was sent, so the stored time is
                        // when the request started.
                        editor.putLong("last_request_time", currentTime)
                        editor.apply()
                        val favoriteServersSet = sharedPref.getStringSet("favorite_servers", mutableSetOf()) ?: mutableSetOf()
                        runOnUiThread {
                            displayServers(jsonObject, favoriteServersSet)
                        }
                    } catch (e: Exception) {
                        runOnUiThread {
                            Toast.makeText(this@activity_servers, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The body is not read on this path, so the response is closed here; only the
                    // HTTP status code is shown.
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@activity_servers, "Error: ${response.code}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Expects "servers" (array of keys), "locked" (array of keys) and "locales" (object per
     * language mapping a key to [name, city]). Each call builds a new list and a new adapter.
     */
    private fun displayServers(jsonObject: JSONObject, favoriteServersSet: Set<String>) {
        val serversArray = jsonObject.getJSONArray("servers")
        val lockedArray = jsonObject.getJSONArray("locked")
        val localesObject = jsonObject.getJSONObject("locales")
        allServers = mutableListOf<Server>()

        val lockedServers = List(lockedArray.length()) { lockedArray.getString(it) }.toSet()
        val localeData = localesObject.getJSONObject(lang)
        for (i in 0 until serversArray.length()) {
            val serverKey = serversArray.getString(i)
            // A key with no locale entry falls back to the key as its name and an empty city.
            val serverName = localeData.optJSONArray(serverKey)?.getString(0) ?: serverKey
            val serverRegion = localeData.optJSONArray(serverKey)?.getString(1) ?: ""
            val isLocked = lockedServers.contains(serverKey)
            val isFavorite = favoriteServersSet.contains(serverKey)

            // The icon is the raw resource named by the text before the first "-": "ab-2" looks up
            // "ab", and a key with no "-" uses the whole key. An id of 0 means no such resource,
            // so the netherlands icon is used.
            val region = serverKey.split("-")[0]
            val imageResId = resources.getIdentifier(region, "raw", packageName)
            val finalImageResId = if (imageResId != 0) imageResId else R.raw.netherlands

            allServers = allServers + Server(
                server = serverKey,
                name = serverName,
                city = serverRegion,
                regionIconResId = finalImageResId,
                isLocked = isLocked,
                isFavorite = isFavorite
            )
        }

        // Sort servers to put locked ones at the end
        allServers = allServers.sortedBy { it.isLocked }

        // A locked server stores last_page = "premium" and opens the premium screen. An unlocked
        // one is saved and the main activity is opened with action = "disconnectVpn". Both finish
        // this activity.
        val listener = object : ServerListAdapter.OnItemClickListener {
            override fun onItemClick(server: Server) {
                if (server.isLocked) {
                    val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        putString("last_page", "premium")
                        apply()
                    }
                    val intent = Intent(this@activity_servers, activity_premium::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    saveSelectedServer(server)
                    val intent = Intent(this@activity_servers, activity_main::class.java)
                    intent.putExtra("action", "disconnectVpn")
                    startActivity(intent)
                    finish()
                }
            }

            override fun onFavoriteStatusChanged(server: Server) {
                // Recomputes allServers' flags and favoriteServers from the stored set.
                loadFavoriteServers()
            }
        }

        adapter = ServerListAdapter(this, allServers, listener)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * The display name is stored under selected_city and the locale's second entry under
     * selected_region, together with the key and icon id.
     */
    private fun saveSelectedServer(server: Server) {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("selected_server", server.server)
            putString("selected_city", server.name)
            putString("selected_region", server.city)
            putInt("selected_image_res_id", server.regionIconResId)
            apply()
        }
    }

    /**
     * The View parameter fits the signature of a layout onClick handler. This handler and the two
     * below it finish this activity after opening the target.
     */
    fun switchMain(view: View)
    {
        val intent = Intent(this, activity_main::class.java)
        startActivity(intent)
        finish()
    }

    fun switchQR(view: View)
    {
        val intent = Intent(this, activity_qr_generate::class.java)
        startActivity(intent)
        finish()
    }


    fun switchSettings(view: View)
    {
        val intent = Intent(this, activity_settings::class.java)
        startActivity(intent)
        finish()
    }
}
