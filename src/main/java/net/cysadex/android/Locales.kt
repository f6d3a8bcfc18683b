package net.cysadex.android

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

/**
 * Base class of the screens that choose the UI language. The choice is kept in MyAppPrefs under
 * "language" and applied to the app's resources, so screens opened afterwards show it too.
 */
open class Locales : AppCompatActivity() {

    fun getCurrentLanguage(): String {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        return sharedPref.getString("language", null) ?: Locale.getDefault().language
    }

    fun setLocale(lang: String) {
        with(getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit()) {
            putString("language", lang)
            apply()
        }
        applyLocale(resources, lang)
        applyLocale(applicationContext.resources, lang)
    }

    private fun applyLocale(resources: Resources, lang: String) {
        val config = Configuration(resources.configuration)
        config.setLocale(Locale(lang))
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
