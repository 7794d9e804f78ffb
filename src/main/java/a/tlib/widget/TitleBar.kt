package a.tlib.widget

import a.tlib.R
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView

/**
 * The screen's title bar (id title_bar in an activity layout): back, title and an optional right
 * text. BaseActivity.setTitle fills it.
 */
open class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RLinearLayout(context, attrs) {
    val tv_back: TextView
    val tv_title: TextView
    val tv_right: RTextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        View.inflate(context, R.layout.layout_title_bar, this)
        tv_back = findViewById(R.id.tv_back)
        tv_title = findViewById(R.id.tv_title)
        tv_right = findViewById(R.id.tv_right)
    }

    fun setBarColor(@ColorRes color: Int) {
        setBackgroundColor(ContextCompat.getColor(context, color))
    }

    /** Back, close and texts in this colour. */
    fun setContentColor(color: Int) {
        for (i in 0 until childCount) (getChildAt(i) as? TextView)?.setTextColor(color)
    }

    /** A see-through bar with white content, for a screen that draws under it. */
    fun setTransparentStyle() {
        setBackgroundColor(Color.TRANSPARENT)
        setContentColor(Color.WHITE)
    }
}
