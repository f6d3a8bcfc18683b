/*
 * Checks that a language chosen on activity_app is stored under "language" and changes the
 * resources of later screens. It also checks that start applies a stored language only when a
 * session exists. Assertions compare translated text, so they depend on the app's string
 * resources.
 */
package net.cysadex.android

import android.widget.Button
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 11: the language screen and Locales, which start and the server list rely on. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Test
    fun aChosenLanguageIsStoredAndShownByTheScreensAfterIt() {
        val hello = launch(activity_hello::class.java)
        hello.findViewById<Button>(R.id.button_app).performClick()
        val app = follow(activity_app::class.java)
        val spinner = app.findViewById<Spinner>(R.id.spinner)
        // Position 1 is selected at first, and selecting position 0 stores "ru".
        assertEquals(1, spinner.selectedItemPosition)

        spinner.setSelection(0)
        // The store is polled because waitUntil idles the main looper, which delivers the
        // spinner's selection callback.
        waitUntil("the language to be stored") { prefs().getString("language", null) == "ru" }
        assertEquals("Подключить", string(R.string.main_connect))

        // last_page is "hello": back to activity_hello, now in Russian
        app.goBack(spinner)
        val again = follow(activity_hello::class.java)
        assertEquals("Создать аккаунт", again.findViewById<Button>(R.id.create).text.toString())
    }

    @Test
    fun startAppliesTheStoredLanguageOnlyWithASession() {
        prefs().edit().putString("language", "uk").commit()
        assertEquals("Create an account", launch(activity_hello::class.java).findViewById<Button>(R.id.create).text.toString())
        // Without a session the stored "uk" is replaced by "en", and hello shows English.
        assertEquals("en", prefs().getString("language", null))

        prefs().edit().putString("language", "uk").putString("session", "s").commit()
        val main = launch(activity_main::class.java)
        assertEquals("Підключити", main.findViewById<Button>(R.id.button_connect).text.toString())
    }

    @Test
    fun goBackWithoutHelloOpensSettings() {
        prefs().edit().putString("last_page", "settings").commit()
        val app = Robolectric.buildActivity(activity_app::class.java).setup().get()
        app.findViewById<Button>(R.id.button_back).performClick()
        follow(activity_settings::class.java)
    }

    @Test
    fun serverNamesFollowTheLanguage() {
        StubServer.start()
        registerAndOpenMain()
        // Each pass stores a language and builds a fresh activity_servers. The first server's name
        // must then be in that language, so names are resolved each time the list loads.
        for ((lang, name) in listOf("zh" to "德国", "uk" to "Німеччина", "ru" to "Германия")) {
            prefs().edit().putString("language", lang).commit()
            val servers = Robolectric.buildActivity(activity_servers::class.java).setup().get()
            val list = servers.findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil("the server list") { list.adapter != null }
            assertEquals(name, (list.adapter as ServerListAdapter).servers[0].name)
        }
    }
}
