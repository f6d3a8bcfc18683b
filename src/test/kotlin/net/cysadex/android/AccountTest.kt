/*
 * Drives the account screens end to end under Robolectric. Each test launches through the
 * launcher, clicks buttons and follows the started activities, while StubServer on port 5000
 * answers registration and login. Results are read from MyAppPrefs, and replies arrive off the
 * main thread, so anything that depends on them is polled with waitUntil or waitForToast.
 * StubServer.down wraps the steps that need a refused connection and restarts the server
 * afterwards.
 */
package net.cysadex.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 2 to 5: register, log in with a key, log in by QR, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Runs before every test. start returns early when a server is already held and ignores a
     * BindException, so calling it each time does no harm.
     */
    @Before
    fun server() = StubServer.start()

    /** Registers through activity_hello and returns the issued key, forgetting the session. */
    private fun issuedKey(): String {
        register()
        val key = prefs().getString("key", "")!!
        // Clearing every preference drops the session along with the key, so the next login must
        // obtain a new session. commit writes synchronously before the test goes on.
        prefs().edit().clear().commit()
        return key
    }

    @Test
    fun registerShowsTheNewKeyThenMain() {
        val register = register()
        val key = prefs().getString("key", "")!!
        // Nineteen is the length of the form used below, such as "ABCD-EFGH-IJKL-MNOP": four
        // blocks of four plus three dashes.
        assertTrue(key.length >= 19)
        assertTrue(prefs().getString("session", "")!!.isNotEmpty())
        assertEquals(string(R.string.register_key, key), register.findViewById<TextView>(R.id.textView).text.toString())
        register.findViewById<Button>(R.id.button_ok).performClick()
        follow(activity_main::class.java)
    }

    @Test
    fun registerWithServerDownShowsTheErrorAndClearsTheProgressBar() = StubServer.down {
        val hello = launch(activity_hello::class.java)
        hello.findViewById<Button>(R.id.create).performClick()
        val progress = hello.findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals(View.VISIBLE, progress.visibility)
        // The bar is visible right after the click and invisible only once the error toast
        // appears, because the failure is reported asynchronously.
        waitUntil("an error toast") { toast()?.startsWith("Error: ") == true }
        assertEquals(View.INVISIBLE, progress.visibility)
        assertEquals(null, prefs().getString("session", null))
    }

    @Test
    fun helloLinksToLanguageLoginAndQr() {
        val hello = launch(activity_hello::class.java)
        hello.findViewById<Button>(R.id.button_app).performClick()
        assertEquals("hello", prefs().getString("last_page", null))
        follow(activity_app::class.java)
        hello.findViewById<Button>(R.id.login).performClick()
        follow(activity_login::class.java)
        hello.findViewById<Button>(R.id.login_qr).performClick()
        follow(activity_qr::class.java)
    }

    private fun logIn(login: activity_login, key: String) {
        login.findViewById<EditText>(R.id.key_input).setText(key)
        login.findViewById<Button>(R.id.button_login).performClick()
    }

    @Test
    fun loginWithAnIssuedKeyOpensMain() {
        val key = issuedKey()
        val login = launch(activity_hello::class.java).let {
            it.findViewById<Button>(R.id.login).performClick()
            follow(activity_login::class.java)
        }
        logIn(login, key)
        follow(activity_main::class.java)
        assertEquals(key, prefs().getString("key", null))
        assertTrue(prefs().getString("session", "")!!.isNotEmpty())
    }

    @Test
    fun loginRejectsEmptyShortUnknownKeysAndReportsNetworkFailure() {
        val login = launch(activity_hello::class.java).let {
            it.findViewById<Button>(R.id.login).performClick()
            follow(activity_login::class.java)
        }
        logIn(login, "")
        assertEquals(string(R.string.login_error_empty1), toast())
        // An 18-character key is one short of that form. Its message is asserted at once, so it is
        // rejected before any request is sent.
        logIn(login, "ABCD-EFGH-IJKL-MNO")
        assertEquals(string(R.string.login_error_empty2), toast())
        // A well-formed key that the server does not know has to be awaited, since key_unregister
        // depends on the reply.
        logIn(login, "ABCD-EFGH-IJKL-MNOP")
        waitForToast(string(R.string.key_unregister))
        StubServer.down {
            logIn(login, "ABCD-EFGH-IJKL-MNOP")
            waitForToast(string(R.string.connect_error))
        }
        assertEquals(null, prefs().getString("session", null))
        login.findViewById<Button>(R.id.button_back).performClick()
        follow(activity_hello::class.java)
    }

    /** Opens activity_qr from hello and hands back what the scanner would read. */
    private fun scan(contents: String?): activity_qr {
        launch(activity_hello::class.java).findViewById<Button>(R.id.login_qr).performClick()
        val qr = follow(activity_qr::class.java)
        // Taking the next started activity consumes the scanner intent that activity_qr fired, so
        // the test can answer it as the scanner would.
        val scanner = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CaptureActivityPortrait::class.java.name, scanner.component?.className)
        val result = Intent()
        if (contents != null) result.putExtra(Intents.Scan.RESULT, contents)
        // Null contents are delivered as RESULT_CANCELED with an empty intent, the case of a scan
        // that read nothing.
        shadowOf(qr).receiveResult(scanner, if (contents != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
        return qr
    }

    @Test
    fun qrLoginWithAnIssuedKeyOpensMain() {
        // issuedKey has cleared the session, so main can only be reached here through a successful
        // QR login.
        val key = issuedKey()
        scan(key)
        follow(activity_main::class.java)
        assertEquals(key, prefs().getString("key", null))
    }

    @Test
    fun qrWithoutCodeOrWithFailedLoginGoesBackToHello() {
        scan(null)
        assertEquals(string(R.string.qr_not_found), toast())
        follow(activity_hello::class.java)
        // With the server up, a well-formed but unregistered key is expected to give connect_error
        // on this path and to return to hello.
        scan("ABCD-EFGH-IJKL-MNOP")
        waitForToast(string(R.string.connect_error))
        follow(activity_hello::class.java)
        assertEquals(null, prefs().getString("session", null))
    }
}
