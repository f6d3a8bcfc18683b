/*
 * Signs in with an existing key. The button checks the typed key locally, then posts it with the
 * saved device value as a form to the login endpoint through a client built with SslUtils from the
 * bundled certificate. A reply is accepted only when the HTTP status is successful, the body
 * parses as JSON, success is true and session is non-empty. Then key and session are stored in
 * MyAppPrefs and activity_main replaces this screen. Every other outcome keeps the user here with
 * a toast: key_unregister for a rejected key, connect_error for transport, status or parse
 * problems.
 */
package net.cysadex.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class activity_login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val buttonLogin = findViewById<Button>(R.id.button_login)

        buttonLogin.setOnClickListener {
            val keyInput = findViewById<EditText>(R.id.key_input)
            val key = keyInput.text.toString()
            // An empty key gets login_error_empty1 and a key of 1 to 18 characters gets
            // login_error_empty2. For example, an 18-character key is refused here, while a
            // 19-character key is sent.
            if(key.isEmpty())
            {
                Toast.makeText(this, getString(R.string.login_error_empty1), Toast.LENGTH_SHORT).show()
            } else if (key.length < 19)
        {
                Toast.makeText(this, getString(R.string.login_error_empty2), Toast.LENGTH_SHORT).show()
            }
            else
            {
                sendRequest(key)
            }
        }
    }

    private fun sendRequest(key: String) {
        val prefs = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // Falls back to an empty string when no device entry has been stored.
        val device = prefs.getString("device", "").toString()
        val sslUtils = SslUtils()
        val (sslContext, trustManager) = sslUtils.getSslContext(this, R.raw.public_cert)

        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .build()

        val url = "https://api-server.example:5000/login"
        // Sent as a form-encoded body with two fields, unlike the empty POST used for
        // registration.
        val requestBody = FormBody.Builder()
            .add("key", key)
            .add("device", device)
            .build()
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(object : Callback {
            // This screen has no progress indicator, so a failure only shows a toast and the
            // button can be pressed again.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@activity_login, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val jsonResponse = response.body?.string()
                    try {
                        val jsonObject = JSONObject(jsonResponse)
                        // A missing or non-boolean success field defaults to false and counts as a
                        // rejected key.
                        val success = jsonObject.optBoolean("success", false)
                        val session = jsonObject.optString("session", "")

                        // The stored key is the one the user typed, not a value from the reply, so
                        // it overwrites any key saved earlier by registration.
                        if (success && session.isNotEmpty()) {
                            val sharedPref = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
                            with(sharedPref.edit()) {
                                putString("key", key)
                                putString("session", session)
                                apply()
                            }

                            // The switch goes through the UI thread because this callback runs on
                            // an OkHttp worker thread.
                            runOnUiThread {
                                switchToMain()
                            }
                        } else {
                            runOnUiThread {
                                Toast.makeText(this@activity_login, getString(R.string.key_unregister), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        runOnUiThread {
                            Toast.makeText(this@activity_login, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Only the failure path closes the response here, since its body is never
                    // read.
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@activity_login, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    fun switchToHello(view: View) {
        val intent = Intent(this, activity_hello::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * finish() removes the login screen, so back from the main screen does not return here.
     */
    private fun switchToMain() {
        val intent = Intent(this, activity_main::class.java)
        startActivity(intent)
        finish()
    }
}
