package net.cysadex.android

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import net.cysadex.stub.ApiServer
import org.amnezia.awg.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.BindException
import java.net.InetSocketAddress

/** The stand-in server on 127.0.0.1:5000, started once; the app reaches it through stubs/hosts. */
object StubServer {
    private var server: ApiServer? = null

    fun start() {
        if (server != null) return
        try {
            server = ApiServer().apply { start(InetSocketAddress("127.0.0.1", 5000)) }
        } catch (e: BindException) {
            // already serving from another sandbox of this JVM
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    fun down(action: () -> Unit) {
        stop()
        try {
            action()
        } finally {
            start()
        }
    }
}

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

/** Runs the main looper until [condition] holds, while the app's network threads work. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun waitForToast(text: String) = waitUntil("toast '$text'") { toast() == text }

/** Opens the activity that the app started last, as Android would, and checks its type. */
fun <T : Activity> follow(type: Class<T>): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    waitUntil("${type.simpleName} to be started") { app.peekNextStartedActivity() != null }
    val intent = app.nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Launches the app from its launcher activity and opens the screen that it chooses. */
fun <T : Activity> launch(type: Class<T>): T {
    Robolectric.buildActivity(start::class.java).setup()
    return follow(type)
}

fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/** Registers through activity_hello against the stand-in server: key and session are stored. */
fun register(): activity_register {
    launch(activity_hello::class.java).findViewById<Button>(R.id.create).performClick()
    return follow(activity_register::class.java)
}

fun registerAndOpenMain(): activity_main {
    register().findViewById<Button>(R.id.button_ok).performClick()
    return follow(activity_main::class.java)
}

/** The item view of the list's row [position], laid out as a screen would. */
fun row(list: RecyclerView, position: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The state of the app's tunnel in the backend that activity_main made. */
fun tunnelState(): Tunnel.State {
    val props = PersistentConnectionProperties.getInstance()!!
    return props.backend!!.getState(props.getTunnel())
}
