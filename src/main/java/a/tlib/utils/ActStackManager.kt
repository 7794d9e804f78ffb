package a.tlib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's open activities, oldest first, kept by the Application's lifecycle callbacks.
 */
object ActStackManager : Application.ActivityLifecycleCallbacks {
    private val stack = mutableListOf<Activity>()
    private var startedCount = 0

    /** The activity opened last; there must be one. */
    fun getTopActivity(): Activity = stack.last()

    fun findActivity(cls: Class<*>): Activity? = stack.lastOrNull { it.javaClass == cls }

    /** Whether one of the app's activities is on screen. */
    fun isFront(): Boolean = startedCount > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }
}
