package com.norralio.video

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.SDKKeyConfig
import com.norralio.video.model.UserBean
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.Backend
import unnamed.Interceptors

/**
 * Base of the tests that run the app against the replacement backend: the backend runs in this JVM
 * on 127.0.0.1, the app's settings point at it, and each test starts logged out.
 */
abstract class AppTest {
    val backend = Backend(imAppId = SDKKeyConfig.TX_SDK_APP_ID)

    @Before
    fun startBackend() {
        backend.start()
        System.setProperty("norralio.api.url", backend.url)
        System.setProperty("wechat.api.url", backend.url)
        System.setProperty("vod.upload.url", backend.url + "vod/upload")
        UserBiz.token = ""
        Interceptors.token = ""
    }

    @After
    fun stopBackend() {
        destroyActivities()
        backend.stop()
        // Answers still under way are run now, before the next test's main looper could get them.
        while (Interceptors.client.dispatcher.runningCallsCount() > 0) Thread.sleep(10)
        settle(100)
    }

    /**
     * Destroys the activities that the test built and left, as leaving them would: their
     * subscriptions (the SMS countdowns) and observers end, and the windows that they and their
     * dialogs added are closed, so that no later test's setup lays one of them out.
     */
    private fun destroyActivities() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val stages = listOf(Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.RESTARTED)
        for (activity in stages.flatMap { monitor.getActivitiesInStage(it) }) {
            if (monitor.getLifecycleStageOf(activity) == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
            instrumentation.callActivityOnDestroy(activity)
        }
        WindowManagerGlobal.getInstance().closeAll(null, null, null)
    }

    /** Runs the main looper until [done] holds (requests answer on other threads), or fails after [ms]. */
    fun idleUntil(ms: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** Lets pending requests answer and the main looper run them. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs the app in as the user of [phone] (created on the backend if new), as a login response would. */
    fun loginAs(phone: String): UserBean {
        val user = backend.store.userByPhone(phone) ?: backend.store.newUser(phone)
        val bean = UserBean().apply {
            token = backend.store.signIn(user)
            user_id = user.id.toString()
            mobile = phone
            nickname = user.nickname
            is_auth = user.is_auth
        }
        UserBiz.saveUserInfo(bean)
        return bean
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
