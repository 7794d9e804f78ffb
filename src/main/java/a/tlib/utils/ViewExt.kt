package a.tlib.utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Clicks on one view closer together than this are taken as one. */
private const val SING_CLICK_INTERVAL = 500L

/** A click listener that ignores a click coming within 500 ms of the last one it passed on. */
fun View.setSingClick(click: (View) -> Unit) {
    var lastClick = -SING_CLICK_INTERVAL
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= SING_CLICK_INTERVAL) {
            lastClick = now
            click(it)
        }
    }
}

/** GONE, or VISIBLE when [isGone] is false. */
fun View.gone(isGone: Boolean = true) {
    visibility = if (isGone) View.GONE else View.VISIBLE
}

/** VISIBLE, or INVISIBLE when [isShow] is false. */
fun View.show(isShow: Boolean = true) {
    visibility = if (isShow) View.VISIBLE else View.INVISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

/** VISIBLE, or GONE when [isShow] is false. */
fun View.showGone(isShow: Boolean) {
    visibility = if (isShow) View.VISIBLE else View.GONE
}

/** Width and height in px, or a LayoutParams constant such as MATCH_PARENT. */
fun View.setWidthHeight(width: Int, height: Int) {
    val params = layoutParams
    params.width = width
    params.height = height
    layoutParams = params
}

/** Margins in pt (see [AutoSizeUtil]): [horizontal] left and right, [vertical] top and bottom. */
fun View.setMarginPT(horizontal: Int, vertical: Int) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    val h = AutoSizeUtil.pt2px(horizontal.toFloat())
    val v = AutoSizeUtil.pt2px(vertical.toFloat())
    params.setMargins(h, v, h, v)
    layoutParams = params
}

/** Padding in pt (see [AutoSizeUtil]). */
fun View.setPaddingPT(left: Int, top: Int, right: Int, bottom: Int) {
    setPadding(
        AutoSizeUtil.pt2px(left.toFloat()), AutoSizeUtil.pt2px(top.toFloat()),
        AutoSizeUtil.pt2px(right.toFloat()), AutoSizeUtil.pt2px(bottom.toFloat())
    )
}

fun ViewPager.setPageSelectLis(lis: (position: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            lis(position)
        }
    })
}

fun TextView.getString(): String = text.toString()

fun TextView.isEmpty(): Boolean = text.isEmpty()

/**
 * Loads [url] with Glide into this view. [with] scopes the request: a Fragment, a Context
 * (an Activity) or null for the view itself.
 */
fun ImageView.load(with: Any?, url: Any?, ro: RequestOptions? = null) {
    val manager = when (with) {
        is Fragment -> Glide.with(with)
        is Context -> Glide.with(with)
        else -> Glide.with(this)
    }
    val request = manager.load(url)
    if (ro != null) request.apply(ro).into(this) else request.into(this)
}

fun load(imageView: ImageView, context: Context?, url: Any?, ro: RequestOptions?) {
    imageView.load(context, url, ro)
}
