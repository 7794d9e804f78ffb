/*
 * Stand-in for razerdp's BasePopupWindow (v2 API), over android.widget.PopupWindow: the subclass
 * builds its content view at construction, shows it at an anchor or over the activity, and may
 * give show and dismiss animations.
 */
package razerdp.basepopup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.PopupWindow

abstract class BasePopupWindow(val context: Context) {

    private val popup = PopupWindow(context)

    var popupGravity = Gravity.CENTER

    val contentView: View = onCreateContentView()

    init {
        popup.contentView = contentView
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        // The default background dims what lies behind the content.
        popup.setBackgroundDrawable(ColorDrawable(0x99000000.toInt()))
        onViewCreated(contentView)
    }

    abstract fun onCreateContentView(): View

    open fun onViewCreated(contentView: View) {}

    open fun onCreateShowAnimation(): Animation? = null

    open fun onCreateDismissAnimation(): Animation? = null

    fun createPopupById(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, null)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T = contentView.findViewById<T>(id) as T

    fun setBackground(drawable: Drawable?): BasePopupWindow {
        popup.setBackgroundDrawable(drawable ?: ColorDrawable(Color.TRANSPARENT))
        return this
    }

    fun setHeight(height: Int): BasePopupWindow {
        popup.height = height
        return this
    }

    /** Shows below the anchor, or over the activity at popupGravity when there is none. */
    open fun showPopupWindow(anchorView: View?) {
        if (anchorView != null) popup.showAsDropDown(anchorView)
        else popup.showAtLocation((context as Activity).window.decorView, popupGravity, 0, 0)
        onCreateShowAnimation()?.let { contentView.startAnimation(it) }
    }

    fun dismiss() {
        val animation = onCreateDismissAnimation() ?: return popup.dismiss()
        contentView.startAnimation(animation)
        contentView.postDelayed({ popup.dismiss() }, animation.duration)
    }
}
