/*
 * Opens a QR scanner as soon as the screen is created, then posts the scanned key together with
 * the stored "device" value to a login endpoint over HTTPS. Control flows from onCreate to
 * startQRCodeScanner, then to onActivityResult, then to sendRequest, whose asynchronous callback
 * ends in switchMain or switchHello. On a successful reply the key and returned session are
 * written to the "MyAppPrefs" preferences before moving to the main screen. A cancelled scan,
 * network error, non-2xx status, unparsable body or rejected login each show a toast and return to
 * the hello screen.
 */
package net.cysadex.android

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class activity_qr : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root view by the system bar insets so content is not drawn under the status
            // or navigation bars; the insets are returned unconsumed.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Every creation of this activity starts a new scan immediately, without waiting for user
        // input.
        startQRCodeScanner()
    }

    // Метод для запуска сканера QR-кода
    private fun startQRCodeScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setPrompt(getString(R.string.qr_hint)) // задаём запрос для сканирования в ресурсах
        integrator.setCaptureActivity(CaptureActivityPortrait::class.java) // Указываем кастомную активность
        integrator.initiateScan() // Открываем сканер
    }

    // Метод для обработки результата сканирования
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null when the request code is not the scanner's, which sends
        // the result on to the superclass below.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val qrKey = result.contents

            // Contents are null when the scan ends without a code, for example when the user backs
            // out of the scanner.
            if (qrKey != null) {

                // Если ключ найден, отправляем его на сервер
                sendRequest(qrKey)
            } else {

                // Если QR-код не найден, показываем сообщение об ошибке
                Toast.makeText(this, getString(R.string.qr_not_found), Toast.LENGTH_SHORT).show()
                switchHello()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Отправка запроса на сервер
    private fun sendRequest(key: String) {

        // Получаем значение 'device' из SharedPreferences
        val sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
        val device = sharedPreferences.getString("device", "").toString()

        // Получаем SSLContext с сертификатом
        val (sslContext, trustManager) = SslUtils().getSslContext(this, R.raw.public_cert)

        // Создаём OkHttpClient с поддержкой SSL
        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustManager) // Используем сертификат
            .build()

        val url = "https://login-host.example:5000/login"

        val requestBody = FormBody.Builder()
            .add("key", key)
            .add("device", device)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Captured so the anonymous Callback can reach the activity, since `this` inside it refers
        // to the callback object.
        val activity = this@activity_qr

        // enqueue runs the callbacks on an OkHttp background thread, so every toast and screen
        // switch below is posted through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Обрабатываем ошибку
                activity.runOnUiThread {
                    Toast.makeText(activity, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                    switchHello()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val jsonResponse = response.body?.string()

                    try {
                        // A body that is not valid JSON throws here and is handled by the catch
                        // block, which leads to the same error path as a failed login.
                        val jsonObject = JSONObject(jsonResponse)
                        // The opt defaults turn missing fields into a failed login instead of an
                        // exception.
                        val success = jsonObject.optBoolean("success", false)
                        val session = jsonObject.optString("session", "")

                        // Both conditions must hold; for example {"success":true,"session":""}
                        // still goes to the hello screen.
                        if (success && session.isNotEmpty()) {

                            // Сохраняем key и session в SharedPreferences
                            val sharedPref = activity.getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
                            val editor = sharedPref.edit()
                            editor.putString("key", key)
                            editor.putString("session", session)
                            // The key and session are stored before the switch to the main screen
                            // is posted.
                            editor.apply()

                            activity.runOnUiThread {
                                switchMain()
                            }
                        } else {

                            // Если success == false или session пустая, показываем ошибку
                            activity.runOnUiThread {
                                Toast.makeText(activity, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                                switchHello()
                            }
                        }
                    } catch (e: Exception) {

                        // Обработка ошибки разбора ответа
                        activity.runOnUiThread {
                            Toast.makeText(activity, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                            switchHello()
                        }
                    }
                } else {

                    // Если ответ не успешный (например, код 400 или 500)
                    response.close()
                    activity.runOnUiThread {
                        Toast.makeText(activity, getString(R.string.connect_error), Toast.LENGTH_SHORT).show()
                        switchHello()
                    }
                }
            }
        })
    }

    // Переключение на hello
    fun switchHello() {
        val intent = Intent(this, activity_hello::class.java)
        startActivity(intent)
        // finish removes this activity from the back stack, so pressing Back from hello does not
        // reopen the scanner.
        finish()
    }

    // Переключение на Main
    fun switchMain() {
        val intent = Intent(this, activity_main::class.java)
        startActivity(intent)
        finish()
    }

}
