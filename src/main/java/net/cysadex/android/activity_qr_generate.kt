package net.cysadex.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

/**
 * Shows the stored key as a QR code, or sends the user to activity_hello when no key is stored.
 */
class activity_qr_generate : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_generate)

        // Получаем доступ к SharedPreferences
        val sharedPref = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)

        // Извлекаем ключ из SharedPreferences
        val key = sharedPref.getString("key", null)

        // Если ключ отсутствует или пуст, очищаем поля "key" и "session" и переходим на activity_hello
        if (key.isNullOrEmpty()) {
            val editor = sharedPref.edit()
            editor.remove("key")
            editor.remove("session")
            editor.apply()

            // Переключаемся на activity_hello
            val intent = Intent(this, activity_hello::class.java)
            startActivity(intent)
            finish() // Закрываем текущую активность, чтобы нельзя было вернуться обратно
            return // Прерываем выполнение метода, чтобы не выполнять дальше
        }

        // Получаем метрики экрана
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Размер QR-кода в dp
        val qrCodeSizeDp = 250
        // For example, 250 dp at density 2.75 gives 687.5 plus 0.5, which truncates to 688 px.
        val qrCodeSizePx = dpToPx(qrCodeSizeDp, displayMetrics.density)

        // Генерация QR-кода
        val qrCodeImageView: ImageView = findViewById(R.id.qr_code_image_view)

        try {
            val barcodeEncoder = BarcodeEncoder()
            // Width and height are the same, so the code is square.
            val bitmap = barcodeEncoder.encodeBitmap(key, BarcodeFormat.QR_CODE, qrCodeSizePx, qrCodeSizePx)

            // Цвета для QR-кода
            val fillColor = Color.BLACK
            val bgColor = Color.WHITE

            // Создаем новый Bitmap с измененными цветами
            val coloredBitmap = colorizeBitmap(bitmap, fillColor, bgColor)

            // Отображаем QR-код
            qrCodeImageView.setImageBitmap(coloredBitmap)
        } catch (e: WriterException) {
            // If encoding fails, the image view keeps whatever the layout gave it.
            e.printStackTrace()
        }
    }

    // Преобразование dp в px
    private fun dpToPx(dp: Int, density: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel instead of always down.
        return (dp * density + 0.5f).toInt()
    }

    // Создание нового Bitmap с измененными цветами
    private fun colorizeBitmap(bitmap: Bitmap, foregroundColor: Int, backgroundColor: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val coloredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(coloredBitmap)
        val paint = Paint()

        // Заливка фоновым цветом
        paint.color = backgroundColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // Проход по всем пикселям исходного изображения
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Преобразуем цвета пикселей
        for (i in pixels.indices) {
            // Only exact opaque black counts as foreground. Every other value, including partly
            // transparent ones, becomes background.
            if (pixels[i] == Color.BLACK) {  // Исходное изображение - черный
                pixels[i] = foregroundColor  // Замена на основной цвет
            } else {  // Исходное изображение - белый
                pixels[i] = backgroundColor  // Замена на фоновый цвет
            }
        }

        // Устанавливаем пиксели в новый Bitmap
        coloredBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return coloredBitmap
    }

    // Переход на Main
    fun switchMain(view: View) {
        val intent = Intent(this, activity_main::class.java)
        startActivity(intent)
        finish()
    }

    // Переход на Servers
    fun switchServers(view: View) {
        val intent = Intent(this, activity_servers::class.java)
        startActivity(intent)
        finish()
    }

    // Переход на Settings
    fun switchSettings(view: View) {
        val intent = Intent(this, activity_settings::class.java)
        startActivity(intent)
        finish()
    }

}
