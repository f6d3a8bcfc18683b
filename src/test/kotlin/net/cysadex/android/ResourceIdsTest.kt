/*
 * Compares every field of the generated R classes with the id that the resource table resolves for
 * the same type and name. Matches are counted, so a lookup that finds almost nothing cannot pass.
 */
package net.cysadex.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The committed R.java is the app's R: each resource the app defines keeps the id it gives. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test
    fun definedResourcesHaveTheIdsOfRJava() {
        val resources = RuntimeEnvironment.getApplication().resources
        var defined = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Style fields use underscores where resource names have dots. getIdentifier
                // returns 0 for names the package does not define, and those are skipped.
                val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                val id = resources.getIdentifier(name, type.simpleName, "net.cysadex.android")
                if (id != 0) {
                    assertEquals("${type.simpleName}/$name", field.getInt(null), id)
                    defined++
                }
            }
        }
        assertTrue(defined > 100)
    }
}
