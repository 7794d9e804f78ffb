package a.tlib.base

import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.widget.TRecyclerView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A paged list screen: [rv] shows [adapter], [srl] refreshes and loads more, [lv] shows the
 * loading, empty and error states. [loadListData] asks for [page]; its answer goes to
 * [loadSuccess] or [loadFailure].
 */
interface IBaseRV<T : IRVListBean, B : BaseQuickAdapter<T, out BaseViewHolder>> {
    /** A skeleton layout that showLoading() shows; 0 is a spinner. */
    var itemLoadingLayoutId: Int
    var lv: LoadView?
    var rv: TRecyclerView
    var srl: SmartRefreshLayout?
    var page: Int
    var lastId: String
    var enableloadMore: Boolean
    var enableloadRefresh: Boolean
    var adapter: B

    /** Wires the list to the adapter and the refresh layout, then runs [onViewInited]. */
    fun initRVView() {
        rv.adapter = adapter
        srl?.setEnableRefresh(enableloadRefresh)
        srl?.setEnableLoadMore(enableloadMore)
        srl?.setOnRefreshListener { refresh() }
        srl?.setOnLoadMoreListener { loadListData() }
        onViewInited()
    }

    fun onViewInited()

    fun loadListData()

    /** Starts the list again from the first page; the loading is up to the caller. */
    fun firstLoadData() {
        page = 1
        lastId = ""
    }

    /** Loads the first page again. */
    fun refresh() {
        page = 1
        lastId = ""
        srl?.resetNoMoreData()
        loadListData()
    }

    /**
     * The answer for [page]: page 1 replaces the list (an empty one shows the empty state), later
     * pages append; an empty page ends load-more. Moves on to the next page.
     */
    fun loadSuccess(list: List<T>?) {
        val data = list ?: emptyList()
        srl?.finishRefresh()
        if (page == 1) {
            adapter.setList(data)
            if (data.isEmpty()) lv?.showEmpty() else lv?.showContent()
        } else {
            adapter.addData(data)
        }
        if (data.isEmpty()) srl?.finishLoadMoreWithNoMoreData() else srl?.finishLoadMore()
        data.lastOrNull()?.getLastId()?.let { lastId = it }
        page++
    }

    /** A failed load: the error state if nothing is shown yet, else the list stays. */
    fun loadFailure(err: ResWrapper<*>?) {
        srl?.finishRefresh(false)
        srl?.finishLoadMore(false)
        if (adapter.data.isEmpty()) lv?.showError(err?.message) else lv?.showContent()
    }

    fun showLoading() {
        lv?.showLoading(itemLoadingLayoutId)
    }

    fun showLoading(@LayoutRes layoutId: Int) {
        itemLoadingLayoutId = layoutId
        showLoading()
    }

    fun showContent() {
        lv?.showContent()
    }

    fun setEnableRefresh(enable: Boolean) {
        enableloadRefresh = enable
        srl?.setEnableRefresh(enable)
    }

    fun setBackgroundColor(@ColorRes color: Int) {
        (lv ?: rv).setBackgroundColor(ContextCompat.getColor(rv.context, color))
    }
}
