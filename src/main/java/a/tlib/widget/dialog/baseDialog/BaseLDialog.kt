/*
 * Collects window settings through builder calls and applies them in onStart, once the dialog's
 * window exists, so anything set before show takes effect when the dialog appears. The layout is
 * inflated in onCreateView and handed to initView in onViewCreated. The window's background,
 * animation, dimming, gravity, size and keyboard follow in onStart, and initImmersionBar runs
 * last.
 */
package a.tlib.widget.dialog.baseDialog

import a.tlib.R
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The library's dialog: a DialogFragment showing [layoutId], set up by builder calls that return
 * the subclass (T). Sizes are a share of the screen, dp, or pt of a 1080-wide design.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseLDialog<T : BaseLDialog<T>> : DialogFragment() {
    abstract val layoutId: Int

    /**
     * requireActivity and requireContext throw when the dialog is not attached, so use these only
     * while it is attached, for example in initView.
     */
    val act: FragmentActivity get() = requireActivity()
    val mContext: Context get() = requireContext()

    private var animStyle = 0
    private var gravity = Gravity.CENTER
    /**
     * Zero in any of these six size fields means unset. For each axis, size() takes scale first,
     * then dp, then pt.
     */
    private var widthScale = 0f
    private var heightScale = 0f
    private var widthDp = 0f
    private var heightDp = 0f
    private var widthPt = 0f
    private var heightPt = 0f
    private var backgroundLight = false
    private var cancelableOutside = true
    @DrawableRes private var backgroundRes = R.drawable.dia_bg_white
    @IdRes private var needKeyboardEditTextId = 0
    private var dismissListener: (() -> Unit)? = null

    init {
        // Removes the title area from the dialog window. Theme 0 keeps the DialogFragment's
        // default theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    abstract fun initView(view: View)

    /** Full width at the bottom, sliding up. */
    fun setBottomStyle(): T {
        // widthScale 1 wins over any width set in dp or pt, because size() checks the scale first.
        gravity = Gravity.BOTTOM
        widthScale = 1f
        animStyle = R.style.DiaAnimBottom
        return this as T
    }

    /** No dimming behind the dialog. */
    fun setBackgroundLight(): T = apply { backgroundLight = true } as T

    /** Whether a touch outside closes the dialog (back still does). */
    fun setCancelableOutside(cancelable: Boolean = false): T = apply { cancelableOutside = cancelable } as T

    /** Whether back or a touch outside closes the dialog. */
    fun setCancelableAll(cancelable: Boolean = false): T = apply { isCancelable = cancelable } as T

    fun setWidthScale(scale: Float): T = apply { widthScale = scale } as T

    fun setHeightScale(scale: Float): T = apply { heightScale = scale } as T

    fun setWidthDp(dp: Float): T = apply { widthDp = dp } as T

    fun setHeightDp(dp: Float): T = apply { heightDp = dp } as T

    fun setWidthPt(pt: Float): T = apply { widthPt = pt } as T

    fun setHeightPt(pt: Float): T = apply { heightPt = pt } as T

    /** The window's background; 0 leaves it see-through. */
    fun setBackgroundDrawableRes(@DrawableRes res: Int): T = apply { backgroundRes = res } as T

    fun setAnimStyle(@StyleRes style: Int): T = apply { animStyle = style } as T

    fun setGravity(gravity: Int): T = apply { this.gravity = gravity } as T

    /** The EditText that takes the focus, with the keyboard up, when the dialog shows. */
    fun setNeedKeyboardEditTextId(@IdRes id: Int): T = apply { needKeyboardEditTextId = id } as T

    fun setDismissListener(listener: () -> Unit): T = apply { dismissListener = listener } as T

    /** Shows the dialog in fm (nothing when fm is null) and returns it. */
    fun show(fm: FragmentManager?): T {
        // The tag is the class's simple name, for example "MsgDialog". A null fm shows nothing but
        // still returns this dialog for chaining.
        fm?.let { show(it, javaClass.simpleName) }
        return this as T
    }

    fun show(activity: FragmentActivity): T = show(activity.supportFragmentManager)

    open fun initImmersionBar() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses find and fill their views here, after inflation and before onStart sets up
        // the window.
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // A touch outside closes the dialog only when both settings allow it, so
        // setCancelableAll(false) also blocks outside touches even when cancelableOutside is true.
        dialog.setCanceledOnTouchOutside(cancelableOutside && isCancelable)
        dialog.window?.run {
            setBackgroundDrawable(if (backgroundRes == 0) ColorDrawable(Color.TRANSPARENT) else ContextCompat.getDrawable(context, backgroundRes))
            if (animStyle != 0) setWindowAnimations(animStyle)
            if (backgroundLight) setDimAmount(0f)
            val dm = resources.displayMetrics
            attributes = attributes.apply {
                gravity = this@BaseLDialog.gravity
                // Example: setWidthScale(0.8f) on a 1080-px-wide screen gives 864 px.
                width = size(widthScale, widthDp, widthPt, dm.widthPixels)
                height = size(heightScale, heightDp, heightPt, dm.heightPixels)
            }
            if (needKeyboardEditTextId != 0) {
                // Focuses the EditText and asks the window to show the keyboard and resize around
                // it. An id missing from the view leaves focus unchanged.
                view?.findViewById<View>(needKeyboardEditTextId)?.requestFocus()
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
        initImmersionBar()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after each dismissal, whether it came from a button, back or a touch outside.
        dismissListener?.invoke()
    }

    private fun size(scale: Float, dp: Float, pt: Float, screen: Int): Int {
        val dm = resources.displayMetrics
        return when {
            scale > 0 -> (screen * scale).toInt()
            dp > 0 -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm).toInt()
            // pt scales against a 1080-px design width and uses the screen width for both axes.
            // For example, 540 pt on a 720-px-wide screen gives 540 * 720 / 1080 = 360 px.
            pt > 0 -> (pt * dm.widthPixels / 1080f).toInt()
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
