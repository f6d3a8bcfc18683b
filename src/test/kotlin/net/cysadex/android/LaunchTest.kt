/*
 * Checks the launcher's first choices. A 32-character ASCII device id is created once and kept
 * across launches, a session leads to activity_main, and QR login starts the portrait scanner.
 */
package net.cysadex.android

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstLaunchOpensHelloAndKeepsTheDeviceId() {
        launch(activity_hello::class.java)
        val device = prefs().getString("device", "")!!
        assertEquals(32, device.length)
        // isLetterOrDigit alone accepts non-ASCII letters, so the code below 128 limits the id to
        // ASCII.
        assert(device.all { it.isLetterOrDigit() && it.code < 128 })
        launch(activity_hello::class.java)
        assertEquals(device, prefs().getString("device", ""))
    }

    @Test
    fun launchWithSessionOpensMain() {
        prefs().edit().putString("session", "s").commit()
        launch(activity_main::class.java)
    }

    @Test
    fun qrLoginOpensThePortraitScanner() {
        launch(activity_hello::class.java).findViewById<Button>(R.id.login_qr).performClick()
        follow(activity_qr::class.java)
        follow(CaptureActivityPortrait::class.java)
    }
}
