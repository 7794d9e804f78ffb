/*
 * Checks GsonUtil's lenient reading of response JSON into model beans. Mismatched types are
 * converted: a numeric string to an int, a boolean to an int, a number to a string, and numbers or
 * strings to booleans. A null string becomes empty text. A value that cannot be read gets the
 * field type's empty value, and the rest of the object still parses.
 */
package a.tlib.utils.gson

import com.norralio.video.model.MessageBean
import com.norralio.video.model.UserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonUtilTest {

    @Test
    fun lenientReadingOfResponseFields() {
        val bean = GsonUtil.toBean(
            """{"is_follow":"1","sex":true,"nickname":null,"user_id":123,"is_auth":1,"is_parent":"x"}""",
            UserBean::class.java
        )
        assertEquals(1, bean.is_follow)        // number sent as a string
        assertEquals(1, bean.sex)              // boolean where an int is expected
        assertEquals("", bean.nickname)        // null string
        assertEquals("123", bean.user_id)      // number where a string is expected
        assertTrue(bean.is_auth)               // 1 as a boolean
        assertEquals(0, bean.is_parent)        // unparseable number

        // Parses a JSON array into a list of beans, each converted the same way.
        val flags = GsonUtil.toList("""[{"is_auth":0},{"is_auth":"0"},{"is_auth":"yes"},{"is_auth":null}]""", UserBean::class.java)
        // 0 and "0" read as false, "yes" as true and null as false.
        assertEquals(listOf(false, false, true, false), flags.map { it.is_auth })
    }

    @Test
    fun anUnreadableValueIsSkippedAndTheRestStillParses() {
        val bean = GsonUtil.toBean(
            """{"comment_id":1.5,"time":2.5,"push_id":{"a":1},"content":"hi"}""",
            MessageBean::class.java
        )
        // The fractional numbers for the int and long fields become 0 and 0L, and the object given
        // for a string field becomes empty text. "content" still reads as "hi".
        assertEquals(listOf<Any>(0, 0L, "", "hi"),
            listOf(bean.comment_id, bean.time, bean.push_id, bean.content))
    }
}
