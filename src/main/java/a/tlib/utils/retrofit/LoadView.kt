package a.tlib.utils.retrofit

import a.tlib.widget.loading.LoadingView
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

/**
 * A frame around a screen's content that can show a loading, empty or error state instead of it.
 * The children from the layout are the content; a state view replaces them until [showContent].
 */
class LoadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /** The layout of the empty state that showEmpty() uses; 0 is a line of text. */
    var mEmptyViewResId = 0
    private var enableErrorView = true
    private var emptyText = "暂无数据"
    @DrawableRes private var emptyImg = 0
    private var stateView: View? = null

    /** The loading state: [layoutId] (e.g. a skeleton of the list), or a spinner when 0. */
    fun showLoading(@LayoutRes layoutId: Int = 0) {
        showState(if (layoutId == 0) LoadingView(context) else inflate(layoutId))
    }

    fun showContent() {
        stateView?.let { removeView(it) }
        stateView = null
        for (i in 0 until childCount) getChildAt(i).visibility = View.VISIBLE
    }

    fun showEmpty(@LayoutRes layoutId: Int) {
        showState(inflate(layoutId))
    }

    fun showEmpty() {
        if (mEmptyViewResId != 0) showEmpty(mEmptyViewResId)
        else showState(textView(emptyText, emptyImg))
    }

    fun showEmpty(view: View, params: LayoutParams) {
        view.layoutParams = params
        showState(view)
    }

    /** The error state with this message, or the content when the error view is turned off. */
    fun showError(message: String?) {
        if (enableErrorView) showState(textView(message ?: "", 0)) else showContent()
    }

    fun setEnableErrorView(enable: Boolean) {
        enableErrorView = enable
    }

    /** Text and image of the default empty state. */
    fun setEmptyTextImg(text: String, @DrawableRes img: Int) {
        emptyText = text
        emptyImg = img
    }

    private fun showState(view: View) {
        showContent()
        for (i in 0 until childCount) getChildAt(i).visibility = View.GONE
        if (view.layoutParams == null) view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(view)
        stateView = view
    }

    private fun inflate(@LayoutRes layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

    private fun textView(text: String, @DrawableRes img: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setCompoundDrawablesWithIntrinsicBounds(0, img, 0, 0)
    }
}
