/*
 * Stand-in for SmartRefreshLayout v1's RefreshLayout interface (com.scwang.smartrefresh), which no
 * registry serves: the calls the app makes on a refresh layout.
 */
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun finishRefresh(success: Boolean): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun finishLoadMore(success: Boolean): RefreshLayout
    fun finishRefreshWithNoMoreData(): RefreshLayout
    fun finishLoadMoreWithNoMoreData(): RefreshLayout
    fun setNoMoreData(noMoreData: Boolean): RefreshLayout
    fun resetNoMoreData(): RefreshLayout
}
