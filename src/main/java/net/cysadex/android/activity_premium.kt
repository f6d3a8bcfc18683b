package net.cysadex.android

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

class activity_premium : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
    }

    /**
     * A stored "premium" (set by the server list) returns to activity_servers. A missing or any
     * other "last_page" goes to settings.
     */
    fun goBack(view: View) {
        val prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
        val lastPage = prefs.getString("last_page", null)
        val intent = if (lastPage == "premium") {
            Intent(this, activity_servers::class.java)
        } else {
            Intent(this, activity_settings::class.java)
        }
        startActivity(intent)
        finish()
    }
}
