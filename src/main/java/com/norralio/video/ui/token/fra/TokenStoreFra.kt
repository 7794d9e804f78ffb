/*
 * Shows a token store as a recycler-view fragment whose rows are placeholder beans built locally
 * after a delay rather than fetched. On first display it shows a loading layout, then loadListData
 * posts a delayed job that fills the adapter and switches to content. Every row binds the same
 * fixed text, and taps on its exchange or task-detail views open the matching dialog.
 */
package com.norralio.video.ui.token.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import android.os.Handler
import com.norralio.video.R
import com.norralio.video.model.MyTokenBean
import com.norralio.video.ui.token.dia.TaskDetailDia
import com.norralio.video.ui.token.dia.TaskExchangeDia

/**
 * The range 0..size is inclusive, so the list gets 21 placeholder items, not 20.
 */
class TokenStoreFra : BaseRVFra<MyTokenBean, TokenStoreFra.TokenStoreAdapter>() {

    override var adapter: TokenStoreAdapter = TokenStoreAdapter()

    override fun onViewInited() {
        setBackgroundColor(R.color.c_f5f6)

        // Only views registered through addChildClickViewIds in the adapter's init reach this
        // listener, so a new clickable view needs both places changed.
        adapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.tv_exchange -> {

                    TaskExchangeDia.newInstance()
                        .show(fragmentManager)
                }
                R.id.tv_task_detail -> {
                    TaskDetailDia.newInstance()
                        .show(fragmentManager)
                }
                else -> {
                }
            }
        }
    }

    override fun firstShowLoadData() {
        super.firstShowLoadData()
        // The loading layout stays up until the delayed job in loadListData calls showContent.
        showLoading(R.layout.item_loading_token_store)
        loadListData()
    }

    override fun loadListData() {
        // Handler() binds to the looper of the calling thread, so the job runs on that thread once
        // 3000 ms have passed.
        Handler().postDelayed({
            val localData: ArrayList<MyTokenBean> = arrayListOf()
            val size = 20
            for (i in 0..size) {
                localData.add(MyTokenBean())
            }
            adapter.setList(localData)
            showContent()
        }, 3000)
    }

    inner class TokenStoreAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_token_store) {

        init {
            addChildClickViewIds(R.id.tv_exchange, R.id.tv_task_detail)
        }

        override fun convert(holder: MyViewHolder, item: MyTokenBean) {
            // The item is not read, so every row shows identical text.
            holder.setText(R.id.tv_need_gold, "兑换所需：10新人金币")
                .setText(R.id.tv_task_award, "完成任务奖励：15元宝+10活跃度")
                .setText(R.id.tv_way, "完成方式：观看视频")
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TokenStoreFra {
            return TokenStoreFra()
        }
    }
}
