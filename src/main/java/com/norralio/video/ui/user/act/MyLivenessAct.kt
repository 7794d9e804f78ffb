/*
 * Shows the user's liveness summary and a paged list of liveness records. initView sends the
 * summary request and the first list request without waiting on either one. It also attaches
 * MyLivenessAdapter with a divider and lets load-more fetch later pages. firstLoadList and
 * loadMoreData share list and page. Each one appends a fetched page to list, gives the adapter the
 * whole list, then moves page forward.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.model.LivenessBean
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.act_my_liveness.*

class MyLivenessAct : BaseActivity() {

    // Layout resource that BaseActivity shows.
    override val layoutId: Int = R.layout.act_my_liveness

    var adapter = MyLivenessAdapter()
    // Every record loaded so far, in arrival order. The adapter gets this whole list after each
    // page, not only the new records.
    private val list = mutableListOf<LivenessBean.LivenessRecord>()
    // Next page number to request, starting at 1. It only moves forward after a response with
    // data, so a load-more that returns nothing asks for the same page next time.
    private var page = 1
    // Records per page, sent as a string like page.
    private var pageSize = 10


    override fun initView() {
        setTitle("我的活跃度", 1)
        lv.showLoading()

        // Only load-more is enabled, so the list is never reloaded from page 1 by pulling.
        srl?.setEnableRefresh(false)
        srl?.setOnLoadMoreListener {
            loadMoreData()
        }
        // Both the success and the error callback call showContent, so the loading state clears
        // even when the summary request fails.
        newApi.getLivenessDetail().bindMain(this).normalSub({
            lv.showContent()
            it.data?.let { item ->
                tv_my_liveness.text = "${item.base_liveness}+${item.extra_liveness}"
                tv_basic_liveness.text = item.base_liveness
                tv_change_liveness.text = item.extra_liveness
            }
        }, { lv.showContent() })

        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        rv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.c_e8e)
                .size(1)
                .margin(35, 40)
                .build()
        )

        // The list request runs alongside the summary request, and its result arrives on its own.
        firstLoadList()
    }

    // The empty view goes on lv1, not lv, and only when the first response has no records. Page
    // still moves past 1 whenever data is present.
    private fun firstLoadList() {
        newApi.getLivenessList(page.toString(), pageSize.toString())
            .bindMain(this)
            .normalSub {
                it.data?.let { item ->
                    list.addAll(item.data)
                    if (list.isEmpty()) {
                        lv1?.showEmpty(R.layout.layout_empty_record_view)
                    } else {
                        adapter.setList(list)
                    }
                    page++
                }
            }
    }

    // Loads pages after the first. An empty page only shows a toast and leaves list and page
    // unchanged. A non-empty page is appended, and the adapter gets the whole list. finishLoadMore
    // runs after either case.
    private fun loadMoreData() {
        newApi.getLivenessList(page.toString(), pageSize.toString())
            .bindMain(this)
            .normalSub {
                it.data?.let { item ->
                    if (item.data.isNullOrEmpty()) {
                        ToastUtil.normal("没有更多了")
                    } else {
                        list.addAll(item.data)
                        adapter.setList(list)
                        page++
                    }
                }
                srl.finishLoadMore(true)
            }
    }

    // Fills one row from a record. Type and status values other than the ones listed set nothing
    // for their view.
    class MyLivenessAdapter :
        BaseQuickAdapter<LivenessBean.LivenessRecord, MyViewHolder>(R.layout.item_activity_record) {
        override fun convert(
            holder: MyViewHolder,
            item: LivenessBean.LivenessRecord
        ) {
            when (item.type) {
                "1" -> holder.setImageResource(R.id.iv_activity_icon, R.drawable.ic_inscription)
                "2" -> holder.setImageResource(R.id.iv_activity_icon, R.drawable.ic_add_activity)
            }

            // For the time below, a created_at of 90 becomes 90000 ms. A created_at that is not a
            // number makes toLong throw.
            holder.setText(R.id.tv_liveness_remark, item.remark)
            // created_at is in seconds
            holder.setText(
                R.id.tv_liveness_time, DateUtil.dateSimpleFormat(
                    item.created_at.toLong() * 1000,
                    "yyyy-MM-dd HH:mm:ss"
                )
            )
            holder.setText(R.id.tv_activity_integral, item.change_liveness)

            when (item.status) {
                "0" -> holder.setText(R.id.tv_activity_status, "未发送")
                "1" -> holder.setText(R.id.tv_activity_status, "已发送")
            }
        }

    }

    companion object {
        /**
         * Opens this screen with no extras, because it needs no input.
         */
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MyLivenessAct::class.java, emptyArray()))
        }
    }
}
