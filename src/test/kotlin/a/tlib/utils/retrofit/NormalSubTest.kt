/*
 * Checks how normalSub sends a ResWrapper response to its callbacks. Code 1001 goes to success and
 * then complete. Other codes go to error with a toast of the message, unless showErrorToast is
 * false. Code 4040 posts the message on LiveEventBus key "4040" instead of showing a toast. A
 * thrown error becomes code -1 with its message shown. Destroying the bound owner disposes a
 * pending call. The io scheduler is swapped for trampoline, and the main looper is idled, so every
 * callback has run before the assertions.
 */
package a.tlib.utils.retrofit

import a.tlib.LibApp
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = LibApp::class)
class NormalSubTest {

    /**
     * Starts in RESUMED so that bindMain lets results through.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    private val owner = Owner()
    /**
     * Records the callbacks in the order they ran.
     */
    private val calls = mutableListOf<String>()
    private var error: ResWrapper<*>? = null

    @Before
    fun ioRunsOnTheTestThread() {
        // io work runs at once on the test thread instead of a pool.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetRx() {
        // Restores the default schedulers for other tests.
        RxJavaPlugins.reset()
    }

    private fun response(code: Int, message: String? = null, data: String? = null) = ResWrapper<String>().also {
        it.code = code
        it.message = message
        it.data = data
    }

    private fun subscribe(source: Observable<ResWrapper<String>>) {
        source.bindMain(owner).normalSub({ calls += "success ${it.data}" }, { error = it; calls += "error" }, { calls += "complete" })
        // Idling runs the tasks queued on the main looper, so the callbacks have run before any
        // check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun code1001GoesToSuccessThenComplete() {
        subscribe(Observable.just(response(1001, data = "ok")))

        assertEquals(listOf("success ok", "complete"), calls)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun otherCodesGoToErrorAsTheyCameWithAToastUnlessTurnedOff() {
        subscribe(Observable.just(response(2001, "余额不足")))

        assertEquals(listOf("error", "complete"), calls)
        assertEquals(2001, error?.code)
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        var msgError: ResWrapper<*>? = null
        // This call has no bindMain and no looper idle, and the assertion right after it shows the
        // error callback has already run.
        Observable.just(response(2002, "已关注")).normalSub(onMsgError = { msgError = it }, showErrorToast = false)
        assertEquals(2002, msgError?.code)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun code4040PostsTheLoginEventInsteadOfAToast() {
        val posted = mutableListOf<String?>()
        val observer = Observer<String?> { posted += it }
        // observeForever receives posts without a lifecycle owner; the observer is removed again
        // after the call.
        LiveEventBus.get<String?>("4040").observeForever(observer)

        subscribe(Observable.just(response(4040, "请先登录")))

        LiveEventBus.get<String?>("4040").removeObserver(observer)
        assertEquals(listOf("请先登录"), posted)
        assertEquals(4040, error?.code)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aFailedCallBecomesCodeMinusOneWithAReadableMessage() {
        subscribe(Observable.error(IOException("connect timed out")))

        assertEquals(listOf("error", "complete"), calls)
        assertEquals(-1, error?.code)
        assertFalse(error?.message.isNullOrEmpty())
        // The toast shows exactly the message that was handed to the error callback.
        assertEquals(error?.message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCallIsDisposedWhenItsOwnerIsDestroyed() {
        // The subject never emits, so the call stays pending until the owner is destroyed.
        val pending = PublishSubject.create<ResWrapper<String>>()
        subscribe(pending)
        assertTrue(pending.hasObservers())

        // After destruction the subject has no observers, and none of the callbacks ran, not even
        // complete.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        assertFalse(pending.hasObservers())
        assertEquals(emptyList<String>(), calls)
    }
}
