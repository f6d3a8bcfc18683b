/*
 * Displays the key from the launching intent and hands off to the main screen. The activity keeps
 * no state of its own and reads only its intent.
 */
package net.cysadex.android

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the key that activity_hello has just registered, then goes on to activity_main.
 */
class activity_register : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val key = intent.getStringExtra("key")
        findViewById<TextView>(R.id.textView).text = getString(R.string.register_key, key)

        findViewById<Button>(R.id.button_ok).setOnClickListener {
            val intent = Intent(this, activity_main::class.java)
            startActivity(intent)
            // finish removes this screen from the back stack, so Back from activity_main does not
            // show the key again.
            finish()
        }
    }
}
