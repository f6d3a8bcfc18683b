/*
 * Covers activity_settings, activity_premium and activity_qr_generate, each reached from a
 * registered account's main screen. Clicks are checked through preferences, toasts, the clipboard
 * and the intents the app starts, which follow and nextStartedActivity take in start order. setUp
 * starts StubServer and resets the shared backend. The QR test decodes the shown bitmap with ZXing
 * to confirm that it encodes the stored key.
 */
package net.cysadex.android

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.amnezia.awg.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 6, 10 and 12: settings, the premium screen and the key as a QR code. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        StubServer.start()
        // PersistentConnectionProperties keeps one instance for the process. Nulling its backend
        // keeps a tunnel from an earlier test from carrying over.
        PersistentConnectionProperties.getInstance()!!.backend = null
    }

    private fun openSettings(main: activity_main): activity_settings {
        main.findViewById<Button>(R.id.switchSettings).performClick()
        return follow(activity_settings::class.java)
    }

    @Test
    fun keyLabelCopyAndLinks() {
        val settings = openSettings(registerAndOpenMain())
        val key = prefs().getString("key", "")!!
        val copy = settings.findViewById<Button>(R.id.copy_key)
        // The label embeds the stored key through the settings_key format.
        assertEquals(string(R.string.settings_key, key), copy.text.toString())
        copy.performClick()
        assertEquals(string(R.string.key_copied), toast())
        val clipboard = settings.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(key, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // With the session removed, copying is refused with session_expire, even though the key is
        // still stored.
        prefs().edit().remove("session").commit()
        copy.performClick()
        assertEquals(string(R.string.session_expire), toast())

        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((id, url) in listOf(R.id.link_site to "https://vpn-site.example/", R.id.link_telegram to "https://t.me/example_channel", R.id.button_support to "https://t.me/example_support")) {
            settings.findViewById<Button>(id).performClick()
            // Each link is expected to start an ACTION_VIEW intent for its address.
            // nextStartedActivity takes these one at a time, in click order.
            val intent = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun logoutClearsTheAccountAndBringsTheTunnelDown() {
        val main = registerAndOpenMain()
        main.findViewById<Button>(R.id.button_connect).performClick()
        waitUntil("the tunnel to come up") { tunnelState() == Tunnel.State.UP }

        val settings = openSettings(main)
        // The logout confirmation is six separate views shown and hidden together between GONE and
        // VISIBLE.
        val dialog = listOf(R.id.logout_background, R.id.logout_box, R.id.logout_head1, R.id.logout_head2, R.id.logout_confirm, R.id.logout_cancel)
            .map { settings.findViewById<View>(it) }
        assert(dialog.all { it.visibility == View.GONE })
        settings.findViewById<Button>(R.id.link_logout).performClick()
        assert(dialog.all { it.visibility == View.VISIBLE })
        settings.findViewById<TextView>(R.id.logout_cancel).performClick()
        assert(dialog.all { it.visibility == View.GONE })

        settings.findViewById<Button>(R.id.link_logout).performClick()
        // Confirming removes the session and key and opens hello with action=disconnectVpn, so the
        // tunnel brought up earlier goes down.
        settings.findViewById<TextView>(R.id.logout_confirm).performClick()
        assertNull(prefs().getString("session", null))
        assertNull(prefs().getString("key", null))
        assertEquals("disconnectVpn", follow(activity_hello::class.java).intent.getStringExtra("action"))
        waitUntil("the tunnel to go down") { tunnelState() == Tunnel.State.DOWN }
    }

    @Test
    fun languagePremiumAndNavigation() {
        val settings = openSettings(registerAndOpenMain())
        settings.findViewById<Button>(R.id.button_app).performClick()
        assertEquals("settings", prefs().getString("last_page", null))
        follow(activity_app::class.java)

        // Removing last_page first shows that opening premium from settings writes "settings"
        // itself.
        prefs().edit().remove("last_page").commit()
        settings.findViewById<Button>(R.id.button_premium).performClick()
        assertEquals("settings", prefs().getString("last_page", null))
        val premium = follow(activity_premium::class.java)
        premium.findViewById<Button>(R.id.button_back).performClick()
        follow(activity_settings::class.java)

        // opened from the server list, back leads there
        prefs().edit().putString("last_page", "premium").commit()
        // goBack reads last_page at click time, so changing the preference alone changes where the
        // same premium instance leads.
        premium.findViewById<Button>(R.id.button_back).performClick()
        follow(activity_servers::class.java)

        settings.findViewById<Button>(R.id.switchMain).performClick()
        follow(activity_main::class.java)
        settings.findViewById<Button>(R.id.switchServers).performClick()
        follow(activity_servers::class.java)
        settings.findViewById<Button>(R.id.switchQR).performClick()
        follow(activity_qr_generate::class.java)
    }

    @Test
    fun qrCodeOfTheKeyDecodesToIt() {
        val main = registerAndOpenMain()
        main.findViewById<Button>(R.id.switchQR).performClick()
        val qr = follow(activity_qr_generate::class.java)
        val bitmap = (qr.findViewById<ImageView>(R.id.qr_code_image_view).drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, row by row with the bitmap width as stride,
        // which is the layout RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
        assertEquals(prefs().getString("key", null), QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)

        qr.findViewById<Button>(R.id.switchMain).performClick()
        follow(activity_main::class.java)
        qr.findViewById<Button>(R.id.switchServers).performClick()
        follow(activity_servers::class.java)
        qr.findViewById<Button>(R.id.switchSettings).performClick()
        follow(activity_settings::class.java)
    }

    @Test
    fun qrCodeWithoutKeyClearsTheAccount() {
        // A session with no key makes the QR screen clear the session and send the user to hello.
        prefs().edit().putString("session", "s").commit()
        Robolectric.buildActivity(activity_qr_generate::class.java).setup()
        assertNull(prefs().getString("session", null))
        follow(activity_hello::class.java)
    }
}
