/*
 * Shows the user's dividend records as a paged list loaded from liveApi.getDividendsList, ten rows
 * per request. initView loads the first page and turns off pull-to-refresh, leaving only
 * load-more. Each response is copied into DividendRecordBean objects appended to the shared list,
 * and the adapter is handed the whole list again. page advances after the first successful
 * response and after each non-empty later page, so the next request asks for the following page.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseTAdapter
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable

class DividendExplainAct : BaseActivity() {

    override val layoutId: Int = R.layout.act_dividend_explain
    var adapter = DividendRecordAdapter()
    val list = mutableListOf<DividendRecordBean>()
    /**
     * 1-based page number for the next request; firstLoadData and loadMoreData both read and
     * advance it.
     */
    private var page = 1
    private var page_size = 10

    override fun initView() {
        setTitle("分红说明", 1)
        firstLoadData()
        findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.srl)?.setOnLoadMoreListener {
            loadMoreData()
        }
    }
    /**
     * 第一次加载数据
     */
    private fun firstLoadData() {
        liveApi.getDividendsList(page.toString(), page_size.toString())
            .bindMain(this)
            .normalSub(onSuccess = { it1: ResWrapper<List<DividendRecordBean>> ->
                it1.data?.let {
                    it.forEach { it2 ->
                        list.add(
                            DividendRecordBean(
                                it2.day,
                                it2.total
                            )
                        )
                    }
                    // Decided only on the first page: an empty result shows the empty-record
                    // layout, and the RecyclerView is set up only when the first page has rows.
                    if (list.isEmpty()) {
                        findViewById<LoadView>(R.id.lv)?.showEmpty(R.layout.layout_empty_record_view)
                    } else {
                        findViewById<TRecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                        findViewById<TRecyclerView>(R.id.rv).adapter = adapter
                        // The divider is added only here, once, so later pages do not stack
                        // decorations.
                        findViewById<TRecyclerView>(R.id.rv).addItemDecoration(
                            HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.c_e8e).size(1).margin(43,43).build()
                        )
                        adapter.setList(list)
                    }
                    // Advances even when the first page is empty, so a later load-more asks for
                    // page 2.
                    page++
                }
            })
    }

    /**
     * 加载更多
     */
    private fun loadMoreData() {
        liveApi.getDividendsList(page.toString(), page_size.toString())
            .bindMain(this)
            .normalSub(onSuccess = { it1: ResWrapper<List<DividendRecordBean>> ->
                it1.data?.let {
                    // An empty page means there are no more records; page stays the same, so
                    // another pull asks for the same page again.
                    if (it.isNotEmpty()) {
                        it.forEach { it2 ->
                            list.add(
                                DividendRecordBean(
                                    it2.day,
                                    it2.total
                                )
                            )
                        }
                        // Passes the full accumulated list, not just the new rows.
                        adapter.setList(list)
                        page++
                    } else {
                        ToastUtil.normal("没有更多了")
                    }
                }
                findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(true)
            })
    }


    /**
     * Row model holding the date text and the amount text exactly as the server returned them.
     */
    class DividendRecordBean(var day: String, var total: String) : IRVListBean,
        Serializable

    class DividendRecordAdapter : BaseTAdapter<DividendRecordBean>(R.layout.item_dividend_record) {
        override fun convert(holder: MyViewHolder, item: DividendRecordBean) {
            holder.setText(R.id.tv_time, item.day)
            // The amount is shown as received with a ¥ prefix and no formatting, e.g. "12.50"
            // becomes "¥12.50".
            holder.setText(R.id.tv_price,"¥" + item.total)
        }
    }

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, DividendExplainAct::class.java, arrayOf()))
        }

    }
}
