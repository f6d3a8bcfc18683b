/*
 * Shows a language picker. On creation it applies the current language, fills a spinner with four
 * language names and preselects the entry that matches the current code. Picking a different entry
 * maps its position back to a code, applies that code and recreates the activity. goBack reads the
 * last_page preference, which activity_hello writes before it opens this screen, to return either
 * there or to settings. The name array and both when-mappings must stay in step, because positions
 * 0 to 3 stand for ru, en, uk and zh.
 */
package net.cysadex.android

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class activity_app : Locales() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val currentLang = getCurrentLanguage()
        // This runs before setContentView, so the views are inflated only after the locale has
        // been set.
        setLocale(currentLang)

        setContentView(R.layout.activity_app)
        // Pads the root view by the system bar insets so content stays clear of the status and
        // navigation bars. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // Define languages for the spinner
        val languages = arrayOf("Русский", "English", "Україна", "中文")

        // Custom ArrayAdapter to use the custom spinner item layout
        val adapter = ArrayAdapter(this, R.layout.spinner_item, languages)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinner.adapter = adapter

        // Set the selected item in the spinner based on the current language
        val selectedIndex = when (currentLang) {
            "ru" -> 0
            "en" -> 1
            "uk" -> 2
            "zh" -> 3
            else -> 1 // Default to English
        }
        // An unlisted code such as "fr" selects position 1, English. The selection callback then
        // maps 1 to "en", which differs from "fr", so the screen switches to English.
        spinner.setSelection(selectedIndex)

        // Set up a listener to handle language changes
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val newLang = when (position) {
                    0 -> "ru"
                    1 -> "en"
                    2 -> "uk"
                    3 -> "zh"
                    else -> "en"
                }

                // Check if the language has actually changed
                if (newLang != getCurrentLanguage()) {
                    // This runs only on a real change. The selection callback also fires for the
                    // preselected item, and without the check above it would recreate the activity
                    // again on every start.
                    setLocale(newLang)
                    recreate()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Not used in this case
            }
        }
    }

    /**
     * A missing last_page counts like any value other than "hello" and leads to settings.
     */
    fun goBack(view: View) {
        val prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
        val lastPage = prefs.getString("last_page", null)
        val intent = if (lastPage == "hello") {
            Intent(this, activity_hello::class.java)
        } else {
            Intent(this, activity_settings::class.java)
        }
        startActivity(intent)
        finish()
    }
}
