/*
 * Entry screen for getting a new key. The create button shows a progress bar and posts an empty
 * request to the register endpoint, using a client built with SslUtils from the bundled
 * certificate. A successful reply must carry non-empty session and key fields; both are saved to
 * MyAppPrefs and the key is passed on to activity_register, while other outcomes show a toast. The
 * backend comes from the PersistentConnectionProperties singleton at construction, and an action
 * extra of disconnectVpn makes onCreate bring the tunnel down. switchApp records last_page so that
 * activity_app's back button returns here.
 */
package net.cysadex.android

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.Tunnel
import org.json.JSONObject

class activity_hello : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar
    /**
     * This stays null when getInstance() returns null. disconnectVpn reaches it only through ?.,
     * so it then does nothing.
     */
    private var backend: Backend? = null
    /**
     * Runs at construction, before onCreate, so the backend is already set when onCreate may call
     * disconnectVpn.
     */
    init {
        val persistentProps = PersistentConnectionProperties.getInstance()
        backend = persistentProps?.backend
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hello)

        // The disconnect is handed to a background task, so the rest of onCreate continues at
        // once.
        if (intent.getStringExtra("action") == "disconnectVpn") {
            disconnectVpn()
        }

        progressBar = findViewById(R.id.progress_bar)
        val buttonRegister = findViewById<Button>(R.id.create)

        buttonRegister.setOnClickListener {
            showLoading(true)
            sendRequest()
        }
    }

    private fun sendRequest() {
        val url = "https://api-server.example:5000/register"
        // A null media type with empty content makes the POST carry no body.
        val requestBody = RequestBody.create(null, "") // Empty body

        val sslUtils = SslUtils()
        // The pair splits into the context, whose socket factory carries the connection, and the
        // trust manager that OkHttp takes alongside it.
        val (sslContext, trustManager) = sslUtils.getSslContext(this, R.raw.public_cert)

        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // OkHttp runs these callbacks off the main thread, which is why every toast and
        // progress-bar change is wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@activity_hello, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    showLoading(false)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {

                    // The body can be read only once, so it is kept here as a string. A missing
                    // body yields null.
                    val jsonResponse = response.body?.string()

                    try {
                        // Null or malformed text throws here. The catch below turns that into the
                        // same connect_error toast as a bad status.
                        val jsonObject = JSONObject(jsonResponse)

                        val session = jsonObject.optString("session", "")
                        val key = jsonObject.optString("key", "")

                        // Both fields are required. A reply with only one of them is treated like
                        // a failure and nothing is saved.
                        if (key.isNotEmpty() && session.isNotEmpty()) {
                            val sharedPref = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
                            val editor = sharedPref.edit()
                            editor.putString("key", key)
                            editor.putString("session", session)
                            // apply() writes in the background, so the values are already in
                            // memory for activity_register even before the disk write finishes.
                            editor.apply()

                            val intent = Intent(this@activity_hello, activity_register::class.java).apply {
                                putExtra("key", key)
                            }
                            startActivity(intent)
                            finish()
                        } else {
                            runOnUiThread {
                                Toast.makeText(this@activity_hello, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        runOnUiThread {
                            Toast.makeText(this@activity_hello, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                        }
                    }

                } else {
                    // Server response is not successful
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@activity_hello, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                    }
                }
                // This runs for every response outcome, whether accepted, rejected or unparsable.
                // Network failures hide the bar in onFailure instead.
                runOnUiThread {
                    showLoading(false)
                }
            }
        })
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
            // shift.
            progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Writing "hello" here is what makes activity_app's goBack return to this screen instead of
     * settings.
     */
    fun switchApp(view: View) {
        val sharedPref = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("last_page", "hello")
            apply()
        }
        val intent = Intent(this, activity_app::class.java)
        startActivity(intent)
        finish()
    }
    fun switchLogin(view: View) {
        val intent = Intent(this, activity_login::class.java)
        startActivity(intent)
        finish()
    }

    fun switchLoginQR(view: View) {
        val intent = Intent(this, activity_qr::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The tunnel is looked up on the calling thread, and only setState runs in the background. Any
     * exception it throws is swallowed, so a failed disconnect gives no feedback.
     */
    fun disconnectVpn() {
        val persistentProps = PersistentConnectionProperties.getInstance()
        val tunnel = persistentProps?.getTunnel()
        AsyncTask.execute {
            try {
                backend?.setState(tunnel, Tunnel.State.DOWN, null)
            } catch (ignored: Exception) {
            }
        }
    }

}
