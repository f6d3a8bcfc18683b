/*
 * Exercises connect and disconnect on activity_main. After registration, clicking the connect
 * button fetches a config from StubServer and brings the tunnel in PersistentConnectionProperties'
 * backend up or down. The test reads the result through tunnelState, the ip label and preferences.
 * Error cases rewrite selected_server, session or key between clicks to steer the next attempt.
 */
package net.cysadex.android

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.amnezia.awg.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 7: connect and disconnect through the GoBackend stand-in, with a config from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    @Before
    fun setUp() {
        StubServer.start()
        // the shared instance outlives a test; each test starts with no backend, as a new app does
        PersistentConnectionProperties.getInstance()!!.backend = null
    }

    @Test
    fun connectBringsTheTunnelUpAndPressedAgainDown() {
        val main = registerAndOpenMain()
        // After registering and opening main, "germany" is expected as the selected server; the
        // labels and flag below show it.
        assertEquals("germany", prefs().getString("selected_server", null))
        assertEquals("Germany", main.findViewById<TextView>(R.id.city).text.toString())
        assertEquals("Frankfurt", main.findViewById<TextView>(R.id.region).text.toString())
        assertEquals(R.raw.germany, shadowOf(main.findViewById<ImageView>(R.id.img_region).drawable).createdFromResId)
        val button = main.findViewById<Button>(R.id.button_connect)
        val ip = main.findViewById<TextView>(R.id.ip)
        assertEquals(string(R.string.main_connect), button.text.toString())

        button.performClick()
        // The label changes only once the connection is up, and the expected address is the
        // loopback one the test server listens on.
        waitUntil("the tunnel to come up") { ip.text.toString() == "IP: 127.0.0.1" }
        assertEquals(Tunnel.State.UP, tunnelState())
        assertEquals(string(R.string.main_disconnect), button.text.toString())
        assertEquals(R.drawable.main_disconnect, shadowOf(button.background).createdFromResId)
        assertEquals(R.drawable.atom_true, shadowOf(main.findViewById<ImageView>(R.id.img_logo).background).createdFromResId)
        // The shown IP text is also kept under current_ip.
        assertEquals("IP: 127.0.0.1", prefs().getString("current_ip", null))

        button.performClick()
        waitUntil("the tunnel to go down") { ip.text.toString() == string(R.string.status_disabled) }
        assertEquals(Tunnel.State.DOWN, tunnelState())
        assertEquals(string(R.string.main_connect), button.text.toString())
        assertEquals(R.drawable.atom_false, shadowOf(main.findViewById<ImageView>(R.id.img_logo).background).createdFromResId)

        // an AmneziaWG server: the config gets the junk-packet settings and comes up too
        prefs().edit().putString("selected_server", "finland-1").commit()
        // The same button connects again, because the previous click left the tunnel down.
        button.performClick()
        waitUntil("the AmneziaWG tunnel to come up") { tunnelState() == Tunnel.State.UP }

        // opened with action=disconnectVpn, as the server list does, the tunnel goes down
        val intent = Intent(main, activity_main::class.java).putExtra("action", "disconnectVpn")
        // A second activity_main built with this extra acts on the shared backend, so the tunnel
        // brought up through the first instance goes down.
        Robolectric.buildActivity(activity_main::class.java, intent).setup()
        waitUntil("the tunnel to go down") { tunnelState() == Tunnel.State.DOWN }
    }

    @Test
    fun connectErrorsLeaveTheTunnelDown() {
        val main = registerAndOpenMain()
        val button = main.findViewById<Button>(R.id.button_connect)

        // usa-1 is a server the account may not use. Connecting is refused with premium_required,
        // and the button keeps its connect label.
        prefs().edit().putString("selected_server", "usa-1").commit()
        button.performClick()
        waitForToast(string(R.string.premium_required))
        assertEquals(string(R.string.main_connect), button.text.toString())

        // An empty selection is asserted without waiting, so it is rejected before any request.
        prefs().edit().putString("selected_server", "").commit()
        button.performClick()
        assertEquals(string(R.string.error_select_server), toast())

        prefs().edit().putString("selected_server", "germany").commit()
        StubServer.down {
            button.performClick()
            waitForToast(string(R.string.connect_error))
        }
        assertEquals(string(R.string.main_connect), button.text.toString())
        assertEquals(Tunnel.State.DOWN, tunnelState())

        // A session the server does not accept ends on hello with session_expire.
        prefs().edit().putString("session", "expired").commit()
        button.performClick()
        waitForToast(string(R.string.session_expire))
        follow(activity_hello::class.java)

        // Without a key, connecting goes straight to hello and the tunnel stays down.
        prefs().edit().remove("key").commit()
        val again = launch(activity_main::class.java)
        again.findViewById<Button>(R.id.button_connect).performClick()
        follow(activity_hello::class.java)
        assertEquals(Tunnel.State.DOWN, tunnelState())
    }

    @Test
    fun navigationOpensServersQrAndSettings() {
        val main = registerAndOpenMain()
        main.findViewById<Button>(R.id.switchServers).performClick()
        follow(activity_servers::class.java)
        main.findViewById<Button>(R.id.switchQR).performClick()
        follow(activity_qr_generate::class.java)
        main.findViewById<Button>(R.id.switchSettings).performClick()
        follow(activity_settings::class.java)
    }
}
