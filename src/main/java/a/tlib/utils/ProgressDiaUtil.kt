package a.tlib.utils

import androidx.fragment.app.DialogFragment

/**
 * Keeps the dialog that stays up while a payment is under way, so the code that learns the
 * payment's outcome can close it with [dismiss].
 */
object ProgressDiaUtil {
    private var dialog: DialogFragment? = null

    fun show(dialog: DialogFragment?) {
        this.dialog = dialog
    }

    fun dismiss() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }
}
