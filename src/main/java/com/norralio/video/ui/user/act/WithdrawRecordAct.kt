/*
 * Shows the user's withdrawal history as a list screen. On view init it sets the title and calls
 * loadListData, which fetches records from liveApi with the request bound to this activity. Each
 * record becomes a WithdrawRecordBean in the activity's list, and then the screen shows either an
 * empty-state layout or a RecyclerView wired to WithdrawRecordAdapter. The adapter prefixes
 * amounts with ¥, suffixes the rate with %, and formats the timestamp from seconds.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable

class WithdrawRecordAct: BaseRVAct<WithdrawRecordAct.WithdrawRecordBean, WithdrawRecordAct.WithdrawRecordAdapter>(){
    companion object {
        @JvmStatic
        fun start(act: Activity){
            // Launches with a plain intent that carries no extras.
            act.startActivity(IntentUtil.createIntent(act, WithdrawRecordAct::class.java))
        }
    }
    override val layoutId: Int = R.layout.act_withdraw_record

    override fun onViewInited() {
        setTitle("提现记录", 1)
        loadListData()
    }

    override fun loadListData() {
        liveApi.withdrawRecord()
            .bindMain(this)
            .normalSub({
                // When the response has no data, nothing happens: neither the empty view nor the
                // list is set up.
                it.data?.let { data ->
                    data.forEach {
                        // Maps API fields to row fields: withdraw_fee becomes the shown price,
                        // handling_fee the deduction, rank.title the level, and handling_rate the
                        // rate column.
                        list.add(WithdrawRecordBean("提现礼物至余额",it.withdraw_fee,it.withdraw_time,it.handling_fee,it.rank.title,it.handling_rate))
                    }
                    // The RecyclerView is configured only when there are records; otherwise the
                    // empty-record layout replaces the content.
                    if(list.isEmpty()){
                        lv?.showEmpty(R.layout.layout_empty_record_view)
                    }else{
                        rv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
                        rv.adapter = adapter
                        rv.addItemDecoration(
                            HorizontalDividerItemDecoration.Builder(this)
                                .colorResId(R.color.c_e8e)
                                .size(1)
                                .margin(29,29)
                                .build())
                        adapter.setList(list)
                    }
                }
            })
    }

    override var adapter = WithdrawRecordAdapter()
    class WithdrawRecordAdapter: BaseQuickAdapter<WithdrawRecordBean, MyViewHolder>(R.layout.item_withdraw_record) {
        override fun convert(holder: MyViewHolder, item: WithdrawRecordBean) {
            holder.setText(R.id.tv_withdraw_name,item.withdraw_name)
                .setText(R.id.tv_withdraw_price,"¥${item.withdraw_price}")
                .setText(R.id.tv_withdraw_time, DateUtil.dateSimpleFormat(item.withdraw_time.toLong()*1000,"yyyy-MM-dd HH:mm:ss"))
                .setText(R.id.tv_withdraw_deduction,"¥${item.withdraw_deduction}")
                .setText(R.id.tv_withdraw_level,item.withdraw_level)
                .setText(R.id.tv_withdraw_fee,"${item.withdraw_fee}%")
        }

    }

    /**
     * Buffer that loadListData fills before handing it to the adapter.
     */
    private val list = mutableListOf<WithdrawRecordBean>()

    class WithdrawRecordBean(
        var withdraw_name: String,
        var withdraw_price: String,
        var withdraw_time: String,
        var withdraw_deduction: String,
        var withdraw_level: String,
        var withdraw_fee: String
    ): IRVListBean, Serializable
}
