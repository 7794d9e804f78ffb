/*
 * Wraps a list item's view with helpers that find a child by id and set its visibility, checked or
 * selected state, or load an image into it. Each visibility helper has a single-id form and an
 * IntArray form, and the array form applies the same rule to each id. gone and showGone hide with
 * GONE, which frees layout space. show and hide use INVISIBLE, which keeps it. The meaning of the
 * flag changes from helper to helper, so check which value means visible before calling.
 */
package a.tlib.base

import a.tlib.utils.load

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.ruffian.library.widget.RView

open class MyViewHolder : BaseViewHolder {
    constructor(view: View) : super(view)

    /**
     * isGone true gives GONE and false gives VISIBLE, the opposite flag sense to showGone.
     */
    fun gone(id: Int, isGone: Boolean = true) {
        getView<View>(id).visibility = if (isGone) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun gone(ids: IntArray, gone: Boolean = true) {
        for (id in ids) {
            val view = getView<View>(id)
            view.visibility = if (gone) View.GONE else View.VISIBLE
        }
    }

    /**
     * True means VISIBLE and false means INVISIBLE, which keeps the
     * view's layout space, unlike showGone.
     */
    fun show(id: Int, isShow: Boolean = true) {
        val view = getView<View>(id)
        view.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    fun show(ids: IntArray, isShow: Boolean = true) {
        for (id in ids) {
            val view = getView<View>(id)
            view.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        }
    }

    fun showGone(id: Int, isShow: Boolean = true) {
        getView<View>(id).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showGone(ids: IntArray, isShow: Boolean = true) {
        for (id in ids) {
            getView<View>(id).visibility =
                if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * Despite the parameter name, true sets INVISIBLE, not GONE, and false makes the view VISIBLE.
     */
    fun hide(id: Int, gone: Boolean = true) {
        getView<View>(id).visibility = if (gone) View.INVISIBLE else View.VISIBLE
    }

    fun hide(ids: IntArray, gone: Boolean = true) {
        for (id in ids) {
            getView<View>(id).visibility = if (gone) View.INVISIBLE else View.VISIBLE
        }
    }

    fun isShow(id: Int): Boolean {
        return getView<View>(id).visibility == View.VISIBLE
    }

    /**
     * Counts both INVISIBLE and GONE, so for any view exactly one of isShow and isHide is true.
     */
    fun isHide(id: Int): Boolean {
        return getView<View>(id).visibility == View.INVISIBLE || getView<View>(id).visibility == View.GONE
    }


    // 加载网络图片
    fun setImageUrl(id: Int, url: Any? = null, ro: RequestOptions? = null) {
        // A null url returns before the view is looked up, leaving whatever image the view already
        // shows.
        if (url == null) return
        val imageView: ImageView = getView(id)
        // Passes the url of any type and the possibly null options to load, using the view's own
        // context.
        load(imageView, imageView.context, url, ro)
    }

    fun setCBCheck(id: Int, check: Boolean) {
        val cb = getView<CheckBox>(id)
        cb.isChecked = check
    }

    fun setViewSelect(id: Int, b: Boolean) {
        val view = getView<RView>(id)
        view.isSelected = b
    }

    fun setTVSelect(id: Int, b: Boolean) {
        val tv = getView<RTextView>(id)
        tv.isSelected = b
    }

}
