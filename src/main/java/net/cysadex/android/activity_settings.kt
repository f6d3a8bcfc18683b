/*
 * Sets up the settings screen: it labels a button with the stored key, copies that key to the
 * clipboard, opens external pages, and runs a logout popup. Everything reads and writes the
 * private "MyAppPrefs" store. The popup is six views that showPopupMenu and hidePopupMenu switch
 * together. Logout clears "session" and "key" and hands off to activity_hello. Each switch* method
 * takes a View it ignores, starts another activity and finishes this one.
 */
package net.cysadex.android

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class activity_settings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars. Returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // A missing key yields "", so before any key is stored the label is formatted with an
        // empty argument.
        val key = sharedPref.getString("key", "")
        val dynamicText = getString(R.string.settings_key, key)
        val buttonKey: Button = findViewById(R.id.copy_key)
        buttonKey.setText(dynamicText)

        val openBrowser: Button = findViewById(R.id.link_site)
        openBrowser.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-site.example/"))
            startActivity(browserIntent)
        }

        val openTelegram: Button = findViewById(R.id.link_telegram)
        openTelegram.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
            startActivity(browserIntent)
        }

        val openSupport: Button = findViewById(R.id.button_support)
        openSupport.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"))
            startActivity(browserIntent)
        }

        // This is the same view as buttonKey (R.id.copy_key), so one button both shows the key and
        // copies it.
        val copyKey: Button = findViewById(R.id.copy_key)
        copyKey.setOnClickListener {
            // The store is reread on every click instead of reusing the values from onCreate. A
            // session or key removed after the screen opened is therefore seen here.
            val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            val session = sharedPref.getString("session", "")
            val key = sharedPref.getString("key", "")
            // The non-short-circuit `and` only combines two side-effect-free checks, so it behaves
            // like &&. The copy happens only when both values are non-empty. For example, key
            // "abc" with session "" falls to the session-expired toast.
            if (!key.isNullOrEmpty() and !session.isNullOrEmpty()) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("key", key)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, getString(R.string.key_copied), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.session_expire), Toast.LENGTH_SHORT).show()
            }
        }

        val logoutBox: View = findViewById(R.id.logout_box)
        val logoutHead1: TextView = findViewById(R.id.logout_head1)
        val logoutHead2: TextView = findViewById(R.id.logout_head2)
        val logoutConfirm: TextView = findViewById(R.id.logout_confirm)
        val logoutCancel: TextView = findViewById(R.id.logout_cancel)
        val logoutBG: View = findViewById(R.id.logout_background)
        // The popup starts hidden. The logout link shows it and the cancel button hides it again.
        hidePopupMenu(logoutBox, logoutHead1, logoutHead2, logoutConfirm, logoutCancel, logoutBG)

        val linkLogout: View = findViewById(R.id.link_logout)
        linkLogout.setOnClickListener {
            showPopupMenu(logoutBox, logoutHead1, logoutHead2, logoutConfirm, logoutCancel, logoutBG)
        }

        logoutConfirm.setOnClickListener {
            val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
            // apply() writes to disk asynchronously, but the in-memory preferences already lack
            // both entries when the next activity starts.
            with(sharedPref.edit()) {
                remove("session")
                remove("key")
                apply()
            }
            val intent = Intent(this, activity_hello::class.java)
            // Passes the "action" extra to activity_hello. finish() then drops this screen so Back
            // cannot return to it after logout.
            intent.putExtra("action", "disconnectVpn")
            startActivity(intent)
            finish()
        }

        logoutCancel.setOnClickListener {
            hidePopupMenu(logoutBox, logoutHead1, logoutHead2, logoutConfirm, logoutCancel, logoutBG)
        }
    }

    /**
     * Makes all six logout views VISIBLE together. hidePopupMenu is its exact inverse, so both
     * must list the same views.
     */
    private fun showPopupMenu(
        logoutBox: View,
        logoutHead1: TextView,
        logoutHead2: TextView,
        logoutConfirm: TextView,
        logoutCancel: TextView,
        logoutBG: View
    ) {
        logoutBG.visibility = View.VISIBLE
        logoutBox.visibility = View.VISIBLE
        logoutHead1.visibility = View.VISIBLE
        logoutHead2.visibility = View.VISIBLE
        logoutConfirm.visibility = View.VISIBLE
        logoutCancel.visibility = View.VISIBLE
    }

    private fun hidePopupMenu(
        logoutBox: View,
        logoutHead1: TextView,
        logoutHead2: TextView,
        logoutConfirm: TextView,
        logoutCancel: TextView,
        logoutBG: View
    ) {
        // GONE rather than INVISIBLE, so the hidden popup takes no layout space.
        logoutBG.visibility = View.GONE
        logoutBox.visibility = View.GONE
        logoutHead1.visibility = View.GONE
        logoutHead2.visibility = View.GONE
        logoutConfirm.visibility = View.GONE
        logoutCancel.visibility = View.GONE
    }

    /**
     * Finishes this activity after the start, so these navigations replace the settings screen
     * instead of stacking on it.
     */
    fun switchMain(view: View) {
        val intent = Intent(this, activity_main::class.java)
        startActivity(intent)
        finish()
    }
    fun switchServers(view: View) {
        val intent = Intent(this, activity_servers::class.java)
        startActivity(intent)
        finish()
    }
    fun switchQR(view: View) {
        val intent = Intent(this, activity_qr_generate::class.java)
        startActivity(intent)
        finish()
    }
    fun switchApp(view: View) {
        // Only switchApp and switchPremium record "settings" as last_page before leaving.
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("last_page", "settings")
            apply()
        }
        val intent = Intent(this, activity_app::class.java)
        startActivity(intent)
        finish()
    }

    fun switchPremium(view: View) {
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("last_page", "settings")
            apply()
        }
        val intent = Intent(this, activity_premium::class.java)
        startActivity(intent)
        finish()
    }
}
