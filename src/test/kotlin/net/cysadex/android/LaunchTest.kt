package net.cysadex.android

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstLaunchOpensHello() {
        val start = Robolectric.buildActivity(start::class.java).setup().get()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(activity_hello::class.java.name, next.component!!.className)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        assertEquals(32, prefs.getString("device", "")!!.length)
        Robolectric.buildActivity(activity_hello::class.java, next).setup()
    }
}
