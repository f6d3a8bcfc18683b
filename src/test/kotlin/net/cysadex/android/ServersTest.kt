/*
 * Tests activity_servers against StubServer. openServers registers, opens main and follows its
 * switch to the list. listed waits until the RecyclerView has a ServerListAdapter before it reads
 * the adapter's servers. Search text, the two tabs, and taps on rows and lock icons are driven
 * through views, and results are read from the adapter and MyAppPrefs. A session preset to
 * "expired" lets the tests tell a cached list from a fetched one, since only a request would
 * produce an error.
 */
package net.cysadex.android

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 8 and 9: the server list from the stand-in server, its search, tabs and favourites. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    @Before
    fun server() = StubServer.start()

    private fun openServers(): activity_servers {
        registerAndOpenMain().findViewById<Button>(R.id.switchServers).performClick()
        return follow(activity_servers::class.java)
    }

    private fun list(servers: activity_servers) = servers.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * The adapter is set only once a list has loaded, so its presence signals the reply. On later
     * calls it returns at once.
     */
    private fun listed(servers: activity_servers): List<Server> {
        waitUntil("the server list") { list(servers).adapter != null }
        return (list(servers).adapter as ServerListAdapter).servers
    }

    private fun names(servers: activity_servers) = listed(servers).map { it.name }

    @Test
    fun listComesFromTheServerLockedLastAndIsCached() {
        val servers = openServers()
        assertEquals(listOf("Germany", "Netherlands", "Finland", "Estonia", "USA"), names(servers))
        val shown = listed(servers)
        // Only the last entry, USA, is locked.
        assertEquals(listOf(false, false, false, false, true), shown.map { it.isLocked })
        assertEquals("Frankfurt", shown[0].city)
        assertEquals(R.raw.germany, shown[0].regionIconResId)
        assertEquals(R.raw.finland, shown[2].regionIconResId)
        // no flag for estonia: the netherlands one stands in
        assertEquals(R.raw.netherlands, shown[3].regionIconResId)
        assertNotNull(prefs().getString("servers_json", null))

        // within a minute the list is shown from the cache and no request is sent: an expired
        // session would otherwise end in an error toast
        prefs().edit().putString("session", "expired").commit()
        servers.findViewById<Button>(R.id.switchMain).performClick()
        follow(activity_main::class.java).findViewById<Button>(R.id.switchServers).performClick()
        val again = follow(activity_servers::class.java)
        assertEquals(5, listed(again).size)
        // The looper is idled a further 1.5 s so that a request, if one were sent, would have time
        // to fail and show a toast.
        val end = System.currentTimeMillis() + 1500
        waitUntil("a second") { System.currentTimeMillis() > end }
        assertNull(toast())
    }

    @Test
    fun searchTabsAndFavourites() {
        val servers = openServers()
        val search = servers.findViewById<EditText>(R.id.input_server)
        listed(servers)
        // Neither "hel" nor "tallinn" occurs in a country name, so search looks beyond the name;
        // "TALLINN" also shows that case is ignored.
        search.setText("hel")
        assertEquals(listOf("Finland"), names(servers))
        search.setText("TALLINN")
        assertEquals(listOf("Estonia"), names(servers))
        search.setText("")

        // row measures and lays out the list, so the view holder for the position exists before
        // its lock icon is used.
        val lock = row(list(servers), 0).findViewById<ImageView>(R.id.lock_icon)
        lock.performClick()
        // Tapping the lock of an unlocked server adds its id to favorite_servers and switches the
        // icon to the favourite drawable.
        assertEquals(setOf("germany"), prefs().getStringSet("favorite_servers", null))
        assertEquals(R.raw.lock_false_fav, shadowOf(row(list(servers), 0).findViewById<ImageView>(R.id.lock_icon).drawable).createdFromResId)

        val stroke = servers.findViewById<View>(R.id.switch_stroke)
        servers.findViewById<Button>(R.id.switch_fav).performClick()
        // The tab indicator moves by the stroke's horizontal bias: 1.0 for favourites, 0.0 for
        // all.
        assertEquals(1.0f, (stroke.layoutParams as ConstraintLayout.LayoutParams).horizontalBias)
        assertEquals(listOf("Germany"), names(servers))
        // Search applies within the current tab, so a match that is not a favourite leaves the
        // list empty.
        search.setText("fin")
        assertEquals(emptyList<String>(), names(servers))
        search.setText("")
        assertEquals(listOf("Germany"), names(servers))

        // unfavoured in the favourites tab, it drops out of it
        row(list(servers), 0).findViewById<ImageView>(R.id.lock_icon).performClick()
        // Removing the last favourite stores an empty set rather than removing the key.
        assertEquals(emptySet<String>(), prefs().getStringSet("favorite_servers", null))
        assertEquals(emptyList<String>(), names(servers))

        servers.findViewById<Button>(R.id.switch_all).performClick()
        assertEquals(0.0f, (stroke.layoutParams as ConstraintLayout.LayoutParams).horizontalBias)
        assertEquals(5, names(servers).size)
        assertEquals(R.raw.lock_false, shadowOf(row(list(servers), 0).findViewById<ImageView>(R.id.lock_icon).drawable).createdFromResId)

        // a locked server's lock icon opens the premium screen
        row(list(servers), 4).findViewById<ImageView>(R.id.lock_icon).performClick()
        follow(activity_premium::class.java)
    }

    @Test
    fun tapsAndRandomChooseTheServer() {
        val servers = openServers()
        listed(servers)
        // Tapping a row stores its id, name, city and icon, and reopens main with
        // action=disconnectVpn.
        row(list(servers), 1).performClick()
        assertEquals("netherlands-1", prefs().getString("selected_server", null))
        assertEquals("Netherlands", prefs().getString("selected_city", null))
        assertEquals("Amsterdam", prefs().getString("selected_region", null))
        assertEquals(R.raw.netherlands, prefs().getInt("selected_image_res_id", 0))
        assertEquals("disconnectVpn", follow(activity_main::class.java).intent.getStringExtra("action"))

        // Tapping the locked row sets last_page to "premium", which activity_premium's goBack
        // reads to return to the list.
        row(list(servers), 4).performClick()
        assertEquals("premium", prefs().getString("last_page", null))
        follow(activity_premium::class.java)

        // Random picks only among the four unlocked servers and opens main without the disconnect
        // action.
        servers.findViewById<Button>(R.id.button_random).performClick()
        val chosen = prefs().getString("selected_server", null)
        assert(chosen in setOf("germany", "netherlands-1", "finland-1", "estonia-1"))
        assertNull(follow(activity_main::class.java).intent.getStringExtra("action"))
    }

    @Test
    fun anErrorReplyLeavesNoListAndTheScreenUsable() {
        val main = registerAndOpenMain()
        prefs().edit().putString("session", "expired").commit()
        main.findViewById<Button>(R.id.switchServers).performClick()
        val servers = follow(activity_servers::class.java)
        // the stand-in answers 200 with {"error": "Session expire"} and no servers array
        waitForToast(string(R.string.connect_error))
        // The error reply is not cached, so servers_json stays unset.
        assertNull(prefs().getString("servers_json", null))
        // with no list yet, search and tabs do nothing
        servers.findViewById<EditText>(R.id.input_server).setText("fin")
        servers.findViewById<Button>(R.id.switch_fav).performClick()
        servers.findViewById<Button>(R.id.switch_all).performClick()
        assertNull(list(servers).adapter)
    }

    @Test
    fun withoutKeyTheSessionHasExpired() {
        val main = registerAndOpenMain()
        // Without a stored key, session_expire is asserted without waiting, so the screen reports
        // it before any reply, then goes to hello.
        prefs().edit().remove("key").commit()
        main.findViewById<Button>(R.id.switchServers).performClick()
        follow(activity_servers::class.java)
        assertEquals(string(R.string.session_expire), toast())
        follow(activity_hello::class.java)
    }
}
