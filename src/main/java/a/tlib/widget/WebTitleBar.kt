package a.tlib.widget

import a.tlib.R
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The title bar of the web screens: a TitleBar with a close button beside back.
 */
class WebTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TitleBar(context, attrs) {
    private val tvClose: View = findViewById(R.id.tv_close)

    init {
        tvClose.visibility = View.VISIBLE
    }

    fun hideClose() {
        tvClose.visibility = View.GONE
    }

    fun setCloseClick(click: () -> Unit) {
        tvClose.setOnClickListener { click() }
    }
}
