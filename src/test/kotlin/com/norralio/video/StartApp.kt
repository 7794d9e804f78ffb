package com.norralio.video

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norralio.video.ui.main.WelcomeAct
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): runs the app in its host, Robolectric, against the replacement
 * backend, following the launcher's activities, and prints what each screen shows. It asserts
 * nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(WelcomeAct::class.java).setup().get()
        repeat(3) {
            settle(1000)
            show(activity)
            val next: Intent = shadowOf(activity).nextStartedActivity ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.simpleName)
        println("   " + texts(activity.window.decorView).joinToString(" | "))
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            println("   dialog " + it.javaClass.simpleName + ": " + texts(it.requireView()).joinToString(" | "))
            // The consent dialog: agree, as a first-time user would.
            it.requireView().findViewById<android.view.View>(R.id.tv_right)?.performClick()
        }
    }
}
