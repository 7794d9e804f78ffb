package com.norralio.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The video feed's pager: pages move up and down and vertical drags turn them. Page transformers
 * set on it run after its own vertical placement, with the same page offsets. Horizontal drags are
 * left to the pagers around it.
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MainViewPager(context, attrs) {
    init {
        setPageTransformer(false, null)
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: PageTransformer?, pageLayerType: Int) {
        super.setPageTransformer(reverseDrawingOrder, { page, position ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
            transformer?.transformPage(page, position)
        }, pageLayerType)
    }

    override fun canScrollHorizontally(direction: Int): Boolean = false

    override fun canScrollVertically(direction: Int): Boolean = super.canScrollHorizontally(direction)

    /** Swaps the event's axes, scaled to this view; a second swap restores it. */
    private fun swapXY(ev: MotionEvent): MotionEvent = ev.apply {
        setLocation(y / height * width, x / width * height)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        super.onInterceptTouchEvent(swapXY(ev)).also { swapXY(ev) }

    override fun onTouchEvent(ev: MotionEvent): Boolean = super.onTouchEvent(swapXY(ev))
}
