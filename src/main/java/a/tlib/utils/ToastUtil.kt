package a.tlib.utils

import a.tlib.LibApp
import android.view.Gravity
import android.widget.Toast

/**
 * Short toasts. The four kinds differ only in name at the call site; a null or empty message
 * shows nothing.
 */
object ToastUtil {

    fun normal(msg: String?) = show(msg)

    fun error(msg: String?) = show(msg)

    fun success(msg: String?) = show(msg)

    fun info(msg: String?) = show(msg)

    /** [gravity] 0 keeps the system's toast position. */
    fun show(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY) {
        if (msg.isNullOrEmpty()) return
        val toast = Toast.makeText(LibApp.app, msg, duration)
        if (gravity != Gravity.NO_GRAVITY) toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}

fun showNormalToast(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY) {
    ToastUtil.show(msg, duration, gravity)
}

@JvmName("showNormalToastOf")
fun String?.showNormalToast(duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY) {
    ToastUtil.show(this, duration, gravity)
}

fun showErrorToast(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.NO_GRAVITY) {
    ToastUtil.show(msg, duration, gravity)
}

fun showInfoToast(msg: String?) = ToastUtil.info(msg)

fun showWarningToast(msg: String?) = ToastUtil.show(msg)
