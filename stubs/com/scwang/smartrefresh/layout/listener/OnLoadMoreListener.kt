/*
 * Stand-in for SmartRefreshLayout v1's load-more listener (com.scwang.smartrefresh), which no
 * registry serves.
 */
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
