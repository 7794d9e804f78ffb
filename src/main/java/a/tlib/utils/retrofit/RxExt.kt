package a.tlib.utils.retrofit

import a.tlib.LibApp
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException

/** The backend's code of a successful call. */
const val CODE_SUCCESS = 1001

/** The backend's code for a missing or expired login token. */
const val CODE_TOKEN_INVALID = 4040

/** The code given to a call that failed without a response: network, HTTP status or parsing. */
private const val CODE_FAILURE = -1

/**
 * Subscribes on the IO scheduler, delivers on the main thread, and is disposed when [owner] is
 * destroyed. Subscribe on the main thread.
 */
fun <T> Observable<T>.bindMain(owner: LifecycleOwner): Observable<T> {
    var observer: LifecycleEventObserver? = null
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { disposable ->
            observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose()
            }.also { owner.lifecycle.addObserver(it) }
        }
        .doFinally { observer?.let { owner.lifecycle.removeObserver(it) } }
}

@JvmName("bindMainOf")
fun <T> bindMain(observable: Observable<T>, owner: LifecycleOwner): Observable<T> = observable.bindMain(owner)

/** The success-only form, so that a trailing lambda is the success callback. */
fun <T> Observable<ResWrapper<T>>.normalSub(onSuccess: (ResWrapper<T>) -> Unit): Disposable = normalSub(onSuccess, null)

/**
 * Subscribes to a backend call.
 * - Code 1001 goes to [onSuccess].
 * - Any other code goes to [onMsgError] and [onError] as it came, after a toast of its message
 *   unless [showErrorToast] is false. Code 4040 (login missing or expired) posts the LiveEventBus
 *   key "4040" instead of the toast.
 * - A call that fails without a response goes to [onError] as a ResWrapper with code -1 and a
 *   readable message, toasted likewise.
 * - When the call has ended either way, [srl] stops refreshing and loading more, then
 *   [complete] runs.
 * [context] is the Context the toast shows in; the application's by default.
 */
fun <T> Observable<ResWrapper<T>>.normalSub(
    onSuccess: ((ResWrapper<T>) -> Unit)? = null,
    onError: ((ResWrapper<*>?) -> Unit)? = null,
    complete: (() -> Unit)? = null,
    srl: SmartRefreshLayout? = null,
    context: Context? = null,
    onMsgError: ((ResWrapper<*>?) -> Unit)? = null,
    showErrorToast: Boolean = true
): Disposable {
    fun finish() {
        srl?.finishRefresh()
        srl?.finishLoadMore()
        complete?.invoke()
    }

    fun fail(res: ResWrapper<*>) {
        if (res.code == CODE_TOKEN_INVALID) {
            LiveEventBus.get<String?>(CODE_TOKEN_INVALID.toString()).post(res.message)
        } else if (showErrorToast && !res.message.isNullOrEmpty()) {
            Toast.makeText(context ?: LibApp.app, res.message, Toast.LENGTH_SHORT).show()
        }
        onError?.invoke(res)
    }

    return subscribe({ res ->
        if (res.code == CODE_SUCCESS) {
            onSuccess?.invoke(res)
        } else {
            onMsgError?.invoke(res)
            fail(res)
        }
    }, { e ->
        fail(ResWrapper<Any>().apply {
            code = CODE_FAILURE
            message = when (e) {
                is HttpException -> "服务器异常(${e.code()})，请稍后再试"
                is IOException -> "网络连接失败，请检查网络"
                else -> "数据异常，请稍后再试"
            }
        })
        finish()
    }, {
        finish()
    })
}

@JvmName("normalSubOf")
fun <T> normalSub(
    observable: Observable<ResWrapper<T>>,
    onSuccess: ((ResWrapper<T>) -> Unit)? = null,
    onError: ((ResWrapper<*>?) -> Unit)? = null,
    complete: (() -> Unit)? = null,
    srl: SmartRefreshLayout? = null,
    context: Context? = null,
    onMsgError: ((ResWrapper<*>?) -> Unit)? = null,
    showErrorToast: Boolean = true
): Disposable = observable.normalSub(onSuccess, onError, complete, srl, context, onMsgError, showErrorToast)
