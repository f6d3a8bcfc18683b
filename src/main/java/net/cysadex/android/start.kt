/*
 * Entry activity: it makes sure a device id is stored, sets the locale, routes to activity_hello
 * when no session exists or to activity_main otherwise, and then finishes itself.
 */
package net.cysadex.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlin.random.Random
import java.util.Locale

class start : Locales() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val session = sharedPref.getString("session", null)
        val device = sharedPref.getString("device", null)

        // Generates 32 characters from a 62-symbol alphabet and stores them once. Later launches
        // keep the existing id.
        if (device.isNullOrEmpty()) {
            val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            val device_id = (1..32)
                .map { chars[Random.nextInt(chars.length)] }
                .joinToString("")
            with(sharedPref.edit()) {
                putString("device", device_id)
                apply()
            }
        }

        // Without a session the system language is used; with a session, getCurrentLanguage() from
        // Locales supplies it.
        val intent = if (session.isNullOrEmpty()) {
            val lang = Locale.getDefault().language
            setLocale(lang)
            Intent(this@start, activity_hello::class.java)
        } else {
            val lang: String = getCurrentLanguage()
            setLocale(lang)
            Intent(this@start, activity_main::class.java)
        }
        startActivity(intent)
        finish()
    }
}
