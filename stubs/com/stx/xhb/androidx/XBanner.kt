/*
 * Stand-in for XBanner (androidx): a ViewPager of image pages, one per model. The page image is
 * filled by the loadImage adapter; taps and page changes go to the listeners.
 */
package com.stx.xhb.androidx

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.entity.BaseBannerInfo

class XBanner(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val pager = ViewPager(context)
    private var data: List<BaseBannerInfo> = emptyList()
    private var itemClickListener: OnItemClickListener? = null
    private var bannerAdapter: XBannerAdapter? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // This adapter has no timer and no wrap-around, so the pager only changes page when swiped
        // or set, and page i always shows data[i]; XBanner itself can auto-play and loop its
        // pages.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = data.size

            override fun isViewFromObject(view: View, any: Any) = view == any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                bannerAdapter?.loadBanner(this@XBanner, data[position], image, position)
                image.setOnClickListener { itemClickListener?.onItemClick(this@XBanner, data[position], it, position) }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
    }

    fun setBannerData(data: List<BaseBannerInfo>) {
        this.data = data
        pager.adapter?.notifyDataSetChanged()
    }

    fun loadImage(adapter: XBannerAdapter) {
        bannerAdapter = adapter
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setBannerCurrentItem(position: Int, smoothScroll: Boolean) {
        pager.setCurrentItem(position, smoothScroll)
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pager.addOnPageChangeListener(listener)
    }

    fun interface OnItemClickListener {
        fun onItemClick(banner: XBanner, model: Any, view: View, position: Int)
    }

    fun interface XBannerAdapter {
        fun loadBanner(banner: XBanner, model: Any, view: View, position: Int)
    }
}
