package a.tlib.base

import a.tlib.R
import a.tlib.widget.TitleBar
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

/**
 * The library's activity: shows [layoutId], then runs [initView]. A view with id title_bar in the
 * layout is the [titleBar] that setTitle fills; its back button calls [leftClick].
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    abstract val layoutId: Int
    val act: BaseActivity get() = this
    var titleBar: TitleBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        titleBar = findViewById<View>(R.id.title_bar) as? TitleBar
        titleBar?.tv_back?.setOnClickListener { leftClick() }
        initView()
    }

    abstract fun initView()

    /** For views that name onClick in the layout. */
    override fun onClick(v: View?) {}

    /**
     * Fills the title bar. Type 0 is a see-through bar with white content, type 1 a white bar with
     * dark content and dark status-bar text; a non-zero colour replaces the type's bar or content
     * colour.
     */
    fun setTitle(title: String, type: Int = 0, @ColorRes barColor: Int = 0, @ColorRes textColor: Int = 0) {
        val bar = titleBar ?: return
        bar.tv_title.text = title
        if (barColor != 0) bar.setBarColor(barColor)
        else bar.setBackgroundColor(if (type == 1) Color.WHITE else Color.TRANSPARENT)
        bar.setContentColor(
            if (textColor != 0) ContextCompat.getColor(this, textColor)
            else if (type == 1) ContextCompat.getColor(this, R.color.c_333) else Color.WHITE
        )
        ImmersionBar.with(this).titleBar(bar).statusBarDarkFont(type == 1, 0.2f).init()
    }

    /** true is the light style (type 1). */
    fun setTitle(title: String, light: Boolean) = setTitle(title, if (light) 1 else 0)

    /** Shows text on the right of the title bar, running click when tapped. */
    fun setRightClick(text: String, click: () -> Unit) {
        titleBar?.tv_right?.apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener { click() }
        }
    }

    /** The title bar's back button. */
    open fun leftClick() {
        finish()
    }

    /** Shows [show] in the container fl (adding it the first time) and hides [hide]. */
    fun showHideFragment(show: Fragment, hide: Fragment? = null) {
        supportFragmentManager.showHide(show, hide)
    }
}
