/*
 * Checks that values written through SPUtil property delegates are persisted, not just held in the
 * object. A second, fresh Settings instance reads back the first one's writes. The stored value
 * can also be read and changed through sp directly.
 */
package a.tlib.utils

import a.tlib.LibApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LibApp::class)
class SPUtilTest {

    private class Settings {
        /**
         * An empty key with a default of empty text.
         */
        var userId by SPUtil("", "")
        var isAuth by SPUtil("", false)
        /**
         * An explicit key with a default of 0.
         */
        var environment by SPUtil("environment_sp", 0)
    }

    @Test
    fun valuesOutliveTheDelegatesThatWroteThem() {
        val first = Settings()
        // Before any write, the delegates return their defaults.
        assertEquals("", first.userId)
        assertFalse(first.isAuth)

        first.userId = "1024"
        first.isAuth = true
        first.environment = 2

        val second = Settings()
        assertEquals("1024", second.userId)
        assertTrue(second.isAuth)
        assertEquals(2, second.environment)
        // Key "" stores under the property's name, in the same file that `sp` reads and writes.
        assertEquals("1024", sp.getString("userId", null))
        // A write made through sp shows up in a new delegate's read.
        sp.putString("userId", "2048")
        assertEquals("2048", Settings().userId)
    }
}
