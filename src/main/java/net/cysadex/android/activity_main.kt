/*
 * Main screen of a VPN client: it shows the saved server choice and toggles one tunnel between up
 * and down. A click reads the tunnel state from the shared backend. If the tunnel is up,
 * disconnectVpn brings it down. Otherwise getConfig posts the saved server, session and device
 * over TLS, and connect turns the returned INI text into an Interface and Peer and raises the
 * tunnel. Tunnel changes run on a background thread and report back through runOnUiThread to
 * updateButtonText. The backend and tunnel live in the PersistentConnectionProperties singleton,
 * and settings live in the "MyAppPrefs" preferences, so both outlive this activity.
 */
package net.cysadex.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.IOException
import java.io.StringReader
import java.net.InetAddress
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.config.InetEndpoint
import org.amnezia.awg.config.InetNetwork
import org.amnezia.awg.config.Interface
import org.amnezia.awg.config.Peer
import org.ini4j.Ini
import org.json.JSONObject

class activity_main : AppCompatActivity() {

    /**
     * Null until some instance stores a GoBackend in the singleton; onCreate creates one when none
     * exists yet.
     */
    private var backend: Backend? = null

    private lateinit var buttonConnect: Button
    private lateinit var imageLogo: ImageView

    /**
     * Runs at construction, before onCreate, so a backend stored by an earlier instance of this
     * activity is reused.
     */
    init {
        backend = PersistentConnectionProperties.getInstance()?.backend
    }

    @SuppressLint("DiscouragedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // An intent whose "action" extra is "disconnectVpn" starts a disconnect as soon as the
        // layout is set.
        if (intent.getStringExtra("action") == "disconnectVpn") {
            disconnectVpn()
        }
        // Only the first instance creates the GoBackend and stores it in the singleton, so every
        // later instance shares the same tunnel backend.
        if (backend == null) {
            PersistentConnectionProperties.getInstance()?.backend = GoBackend(this)
            backend = PersistentConnectionProperties.getInstance()?.backend
        }

        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // When nothing has been saved yet, these fall back to the germany server, Germany and
        // Frankfurt, and the germany raw image.
        val selectedServer = sharedPref.getString("selected_server", "germany")
        val selectedCity = sharedPref.getString("selected_city", "Germany")
        val selectedRegion = sharedPref.getString("selected_region", "Frankfurt")
        val selectedImageResId = sharedPref.getInt("selected_image_res_id", R.raw.germany)

        // Persist the defaults on first launch
        if (sharedPref.getString("selected_server", "") == "") {
            with(sharedPref.edit()) {
                putString("selected_server", selectedServer)
                putString("selected_city", selectedCity)
                putString("selected_region", selectedRegion)
                putInt("selected_image_res_id", selectedImageResId)
                apply()
            }
        }

        findViewById<TextView>(R.id.city).text = selectedCity
        findViewById<TextView>(R.id.region).text = selectedRegion
        findViewById<ImageView>(R.id.img_region).setImageResource(selectedImageResId)

        imageLogo = findViewById(R.id.img_logo)

        buttonConnect = findViewById(R.id.button_connect)
        // State is read at click time. Only UP leads to a disconnect; DOWN, or null when the
        // backend or tunnel is missing, leads to a config request.
        buttonConnect.setOnClickListener {
            val tunnel = PersistentConnectionProperties.getInstance()?.getTunnel()
            val state = backend?.getState(tunnel)
            if(state == Tunnel.State.UP) {
                disconnectVpn()
            } else {
                getConfig()
            }
        }
        // Called with the default empty endpoint, so the UI reflects the current state but
        // current_ip is not rewritten.
        updateButtonText()
    }

    @SuppressLint("SetTextI18n")
    fun disconnectVpn() {
        // The tunnel is looked up on the calling thread. setState then runs on the AsyncTask
        // executor, off the UI thread, and the UI is updated only through runOnUiThread.
        val tunnel = PersistentConnectionProperties.getInstance()?.getTunnel()
        AsyncTask.execute {
            try {
                backend?.setState(tunnel, Tunnel.State.DOWN, null)
                runOnUiThread {
                    updateButtonText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    // On failure the button keeps the disconnect label, because the tunnel is
                    // assumed to be still up, and a toast shows connect_error.
                    buttonConnect.text = this.getString(R.string.main_disconnect)
                    Toast.makeText(this, this.getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getConfig() {

        buttonConnect.text = this.getString(R.string.main_connecting)

        val sslUtils = SslUtils()
        // SslUtils returns a context and trust manager pair built from the public_cert raw
        // resource. Both go to sslSocketFactory, so this client validates the server against that
        // trust manager.
        val (sslContext, trustManager) = sslUtils.getSslContext(this, R.raw.public_cert)

        // A new client is built for every request, with a 10-second limit each on connect, read
        // and write.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true) // Включить повторные попытки
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .connectTimeout(10, TimeUnit.SECONDS) // Установка таймаута соединения
            .readTimeout(10, TimeUnit.SECONDS)    // Установка таймаута чтения
            .writeTimeout(10, TimeUnit.SECONDS)   // Установка таймаута записи
            .build()

        val url = "https://vpn-service.example:5000/config_wireguard"

        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val server = sharedPref.getString("selected_server","")
        val session = sharedPref.getString("session","")
        val key = sharedPref.getString("key","")
        val device = sharedPref.getString("device", "").toString()

        // Without a stored key or session no request is sent. The user is sent to activity_hello
        // and this activity finishes. The key is only checked here, never sent.
        if(key.isNullOrEmpty() || session.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.session_expire), Toast.LENGTH_SHORT).show()
            val intent = Intent(this, activity_hello::class.java)
            startActivity(intent)
            finish()
            return
        }
        // The server is checked after the credentials, so an expired session redirects before a
        // missing server is reported.
        if(server.isNullOrEmpty()) {
            buttonConnect.text = this.getString(R.string.main_connect)
            Toast.makeText(this, getString(R.string.error_select_server), Toast.LENGTH_SHORT).show()
            return
        }
        // The form carries server, session and device, and device may be an empty string.
        val requestBody = FormBody.Builder()
            .add("server", server)
            .add("session",session)
            .add("device",device)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // enqueue returns at once. Both callbacks run on an OkHttp background thread, which is why
        // every UI change is wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            // Covers DNS, connection, TLS and timeout failures; the button goes back to its
            // connect label.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    buttonConnect.text = this@activity_main.getString(R.string.main_connect)
                    Toast.makeText(
                        this@activity_main,
                        this@activity_main.getString(R.string.connect_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A non-2xx status closes the response and throws, so the catch below shows
                    // connect_error.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException(getString(R.string.connect_error))
                    }
                    val jsonResponse = response.body?.string()
                    if (jsonResponse != null) {
                        val jsonObject = JSONObject(jsonResponse)
                        // A non-empty "error" takes precedence over "config". "Session expire" and
                        // "Premium required" show their own message, and any other error is thrown
                        // so that the catch below shows connect_error.
                        val error = jsonObject.optString("error", "")
                        // optString returns the given default when a key is absent. A JSON boolean
                        // true also comes back as the string "true", which connect compares
                        // against.
                        val config = jsonObject.optString("config", "")
                        val isAmneziaWG = jsonObject.optString("amneziawg", "false")
                        if (error.isNotEmpty()) {
                            // For example, {"error":"Session expire"} shows session_expire, opens
                            // activity_hello and finishes, then returns without reaching the
                            // throw.
                            if(error == "Session expire") {
                                runOnUiThread {
                                    Toast.makeText(
                                        this@activity_main,
                                        this@activity_main.getString(R.string.session_expire),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    val intent =
                                        Intent(this@activity_main, activity_hello::class.java)
                                    this@activity_main.startActivity(intent)
                                    this@activity_main.finish()
                                }
                            }
                            if (error == "Premium required") {
                                runOnUiThread {
                                    buttonConnect.text = this@activity_main.getString(R.string.main_connect)
                                    Toast.makeText(this@activity_main, this@activity_main.getString(
                                        R.string.premium_required
                                    ),Toast.LENGTH_SHORT).show()
                                }
                            }
                            if (error != "Session expire" && error != "Premium required") throw IOException(error)
                            return
                        }
                        // connect is called directly on this callback thread; only its tunnel
                        // setup moves to another background task.
                        if (config.isNotEmpty()) {
                            connect(config, isAmneziaWG)
                            return
                        }
                        // A body that has neither an error nor a config counts as a failed
                        // connection.
                        runOnUiThread {
                            buttonConnect.text = this@activity_main.getString(R.string.main_connect)
                            Toast.makeText(
                                this@activity_main,
                                this@activity_main.getString(R.string.connect_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        throw IOException(getString(R.string.connect_error))
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        buttonConnect.text = this@activity_main.getString(R.string.main_connect)
                        Toast.makeText(
                            this@activity_main,
                            this@activity_main.getString(R.string.connect_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

    }

    @SuppressLint("SetTextI18n")
    private fun connect(configText: String?, isAmneziaWG: String = "false") {

        val ini =  Ini(StringReader(configText))

        // A missing Interface or Peer section makes !! throw here. Called from onResponse, that
        // lands in its catch and shows connect_error.
        val interfaceSection = ini.get("Interface")!!
        val peerSection = ini.get("Peer")!!

        val privateKey = interfaceSection.get("PrivateKey")
        val address = interfaceSection.get("Address")
        val dns = interfaceSection.get("DNS")
        val publicKey = peerSection.get("PublicKey")
        val presharedKey = peerSection.get("PresharedKey")
        val allowedIp = peerSection.get("AllowedIPs")
        val allowedIps = allowedIp?.split(",")?.map { it.trim() }?.map(InetNetwork::parse)?.toMutableList() ?: mutableListOf()
        val endpoint = peerSection.get("Endpoint")


        val tunnel = PersistentConnectionProperties.getInstance()?.getTunnel()

        // prepare returns an intent only while VPN permission is not yet granted. The permission
        // screen is started with request code 0, and this method carries on without waiting for
        // its result.
        val intent = GoBackend.VpnService.prepare(this)
        if (intent != null) startActivityForResult(intent, 0)

        // Build config
        val interfaceBuilder = Interface.Builder()
        val peerBuilder = Peer.Builder()

        // The preshared key is optional and set only when the config has one.
        if(presharedKey != null) {
            peerBuilder.parsePreSharedKey(presharedKey)
        }
        // Only when the server sends "true". Random.nextInt excludes its upper bound, so the junk
        // packet count is 2 to 5, the minimum size 40 to 100 and the maximum size 600 to 950,
        // chosen again on every connect. The four magic headers are fixed at 1 to 4.
        if(isAmneziaWG == "true") {
            interfaceBuilder.setJunkPacketCount(Random.nextInt(2,6))
                .setJunkPacketMinSize(Random.nextInt(40,101))
                .setJunkPacketMaxSize(Random.nextInt(600,951))
                .setInitPacketMagicHeader(1L)
                .setResponsePacketMagicHeader(2L)
                .setUnderloadPacketMagicHeader(3L)
                .setTransportPacketMagicHeader(4L)
        }
        // Address, DNS, key and endpoint are parsed inside the task, so a bad value throws here
        // and ends in the catch below, not in onResponse.
        AsyncTask.execute {
            try {
                backend?.setState(
                    tunnel,
                    Tunnel.State.UP,
                    Config.Builder()
                        .setInterface(
                            interfaceBuilder
                                .addAddress(InetNetwork.parse(address))
                                .addDnsServer(InetAddress.getByName(dns))
                                .parsePrivateKey(privateKey)
                                .build()
                        )
                        .addPeer(
                            peerBuilder
                                .addAllowedIps(allowedIps)
                                .setEndpoint(InetEndpoint.parse(endpoint))
                                .parsePublicKey(publicKey)
                                .build()
                        )
                        .build()
                )
                runOnUiThread {
                    // The endpoint is passed on so the status line can show the server's IP.
                    updateButtonText(endpoint)
                }
            } catch (e: Exception) {
                // A failed setup only resets the label; no toast is shown.
                runOnUiThread {
                    buttonConnect.text = this.getString(R.string.main_connect)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateButtonText(endpoint:String? = "") {
        val tunnel = PersistentConnectionProperties.getInstance()?.getTunnel()
        val state = backend?.getState(tunnel)
        val sharedPref = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // When no IP has been saved, the status_enabled text is used as the fallback.
        val currentIp = sharedPref.getString("current_ip", this.getString(R.string.status_enabled))

        val buttonText = if(state == Tunnel.State.UP) R.string.main_disconnect else R.string.main_connect
        val buttonBackground = if(state == Tunnel.State.UP) R.drawable.main_disconnect else R.drawable.main_connect
        val imgLogoBackground = if(state == Tunnel.State.UP) R.drawable.atom_true else R.drawable.atom_false
        val buttonTextColor = if(state == Tunnel.State.UP) "#00CEF3" else "#090909"

        var newIP = currentIp
        // While UP, the endpoint's host is split off at the first colon. For an IPv4 host
        // a.b.c.d:port, three dots give "IP: a.b.c.d". A hostname with any other dot count, or the
        // default empty endpoint, keeps the saved current_ip.
        if(state == Tunnel.State.UP) {
            if(endpoint != null) {
                val parsedEndpoint = endpoint.split(":")
                val countDots = parsedEndpoint[0].count { it == '.' }
                newIP = if(countDots == 3) "IP: " +  parsedEndpoint[0] else currentIp
            }
        }
        else newIP = this.getString(R.string.status_disabled)
        // Saved only when an endpoint is given, which happens after a successful connect. Other
        // calls only display the value.
        if(!endpoint.isNullOrEmpty()) {
            with(sharedPref.edit()) {
                putString("current_ip", newIP)
                apply()
            }
        }
        findViewById<TextView>(R.id.ip).text = newIP
        buttonConnect.text = this.getString(buttonText)
        buttonConnect.setTextColor(Color.parseColor(buttonTextColor))
        buttonConnect.setBackgroundResource(buttonBackground)
        imageLogo.setBackgroundResource(imgLogoBackground)
    }

    /**
     * Each switch method opens its screen and finishes this one, so coming back builds a new
     * instance, which picks up the singleton backend in init.
     */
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
    fun switchSettings(view: View) {
        val intent = Intent(this, activity_settings::class.java)
        startActivity(intent)
        finish()
    }
}
