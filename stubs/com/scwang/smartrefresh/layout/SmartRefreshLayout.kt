/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh), which no registry serves: a frame
 * around one scrolling child. Pulling down past the top of the child refreshes, pulling up past
 * its end loads more, each until the caller finishes it; no header or footer is drawn.
 */
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private var enableRefresh = true
    private var enableLoadMore = true
    private var refreshing = false
    private var loading = false
    private var noMoreData = false
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val triggerDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    private var mode = NONE

    fun setEnableRefresh(enabled: Boolean): RefreshLayout = apply { enableRefresh = enabled }

    fun setEnableLoadMore(enabled: Boolean): RefreshLayout = apply { enableLoadMore = enabled }

    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout = apply { refreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): RefreshLayout = apply { loadMoreListener = listener }

    override fun finishRefresh(): RefreshLayout = finishRefresh(true)

    /**
     * The success flag is ignored and no header changes; the real layout passes it on to its
     * header, which shows success or failure.
     */
    override fun finishRefresh(success: Boolean): RefreshLayout = apply { refreshing = false }

    override fun finishLoadMore(): RefreshLayout = finishLoadMore(true)

    override fun finishLoadMore(success: Boolean): RefreshLayout = apply { loading = false }

    override fun finishRefreshWithNoMoreData(): RefreshLayout = apply { refreshing = false; noMoreData = true }

    override fun finishLoadMoreWithNoMoreData(): RefreshLayout = apply { loading = false; noMoreData = true }

    override fun setNoMoreData(noMoreData: Boolean): RefreshLayout = apply { this.noMoreData = noMoreData }

    override fun resetNoMoreData(): RefreshLayout = setNoMoreData(false)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                mode = NONE
            }
            MotionEvent.ACTION_MOVE -> mode = modeFor(ev.y - downY)
        }
        return mode != NONE
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val dy = ev.y - downY
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                if (mode == NONE) mode = modeFor(dy)
                getChildAt(0)?.translationY = if (mode == NONE) 0f else dy / 2
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                getChildAt(0)?.translationY = 0f
                // The trigger is a fixed 60dp drag; the real layout measures the pull against its
                // header or footer height.
                if (ev.actionMasked == MotionEvent.ACTION_UP && abs(dy) >= triggerDistance) {
                    if (mode == REFRESH) {
                        refreshing = true
                        refreshListener?.onRefresh(this)
                    } else if (mode == LOAD_MORE) {
                        loading = true
                        loadMoreListener?.onLoadMore(this)
                    }
                }
                mode = NONE
            }
        }
        return true
    }

    /** Which pull a drag of dy starts: none while one is running or the child can still scroll that way. */
    private fun modeFor(dy: Float): Int {
        if (refreshing || loading || abs(dy) < touchSlop) return NONE
        val child = getChildAt(0)
        return when {
            dy > 0 && enableRefresh && child?.canScrollVertically(-1) != true -> REFRESH
            dy < 0 && enableLoadMore && !noMoreData && child?.canScrollVertically(1) != true -> LOAD_MORE
            else -> NONE
        }
    }

    private companion object {
        const val NONE = 0
        const val REFRESH = 1
        const val LOAD_MORE = 2
    }
}
