/*
 * Checks that IntentUtil builds the same extras from a vararg call and from an array call. An
 * activity is created with each intent and reads the extras back through typed getters. A null
 * value leaves no extra, and a call with no pairs adds none. fillBundleArguments throws
 * IllegalArgumentException for a value type a Bundle cannot hold.
 */
package a.tlib.utils

import android.app.Activity
import android.os.Bundle
import com.norralio.video.model.UserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntentUtilTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun extrasReachTheStartedActivityWithTheirTypes() {
        val bean = UserBean().apply { nick_name = "小明" }
        // The pair with a null value checks that an absent extra later reads back as null.
        val byVararg = IntentUtil.createIntent(context, Activity::class.java, "url" to "https://h5", "type" to 3, "hide" to true, "bean" to bean, "none" to null)
        val byArray = IntentUtil.createIntent(context, Activity::class.java, arrayOf("url" to "https://h5", "type" to 3, "hide" to true, "bean" to bean, "none" to null))

        for (intent in listOf(byVararg, byArray)) {
            // The activity is only built, not started, and is constructed with the given intent
            // for the getters to read.
            val act = Robolectric.buildActivity(Activity::class.java, intent).get()
            assertEquals("https://h5", act.getStringExtra("url"))
            assertEquals(3, act.getIntExtra("type"))
            assertTrue(act.getBooleanExtra("hide"))
            assertEquals("小明", act.getSerializableExtra<UserBean>("bean")?.nick_name)
            assertNull(act.getSerializableExtra<UserBean>("none"))
        }
        // The call with no pairs still gives an intent, and that intent has no "url" extra.
        assertFalse(IntentUtil.createIntent(context, Activity::class.java).hasExtra("url"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aValueThatABundleCannotHoldIsRefused() {
        // A plain Any() is neither a primitive, a String nor a Serializable, so the bundle refuses
        // it.
        IntentUtil.fillBundleArguments(Bundle(), "view" to Any())
    }
}
