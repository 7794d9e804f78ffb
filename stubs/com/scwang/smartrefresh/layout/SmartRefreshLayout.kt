// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served), provisional: only the
// finish calls that normalSub makes, over a plain FrameLayout. The full stand-in of the outside
// libraries replaces this file.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun finishRefresh(): SmartRefreshLayout = this

    fun finishLoadMore(): SmartRefreshLayout = this
}
