/*
 * Shows a user's income screen: one request fills three balance fields, and a paged request fills
 * a list of withdrawal records. firstLoadData and loadMoreData share page, list and adapter. Each
 * response with records adds them to list, hands the whole list to the adapter and moves page
 * forward. firstLoadData runs once from initView, and later pages are requested by the refresh
 * layout's load-more listener. Each row formats created_at as a date and turns transfer_status
 * into one of three labels.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.toMoney

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.act_my_income.*

import java.io.Serializable

class MyIncomeAct : BaseActivity() {

    /**
     * The 1-based number of the next page to request. It moves forward only after a response with
     * data, so after a first page of 10 records it becomes 2.
     */
    private var page = 1
    /**
     * Sent as a string with page on every list request, so it caps how many records one response
     * adds.
     */
    private var page_size = 10

    override val layoutId = R.layout.act_my_income
    var adapter = MyIncomeAdapter()
    val list = mutableListOf<IncomeRecord>()
    override fun initView() {
        setTitle("我的收入", 1)
        srl?.setOnLoadMoreListener {
            loadMoreData()
        }
        // The summary request runs on its own, apart from the list requests. Its callback sets the
        // three amounts only when data is non-null.
        bindMain(liveApi.getMyIncome(), this).normalSub {
            it.data?.let {
                tv_balance.text = toMoney(it.balance)
                tv_content_income.text = toMoney(it.content_income)
                tv_dividend_income.text = toMoney(it.dividends_income)
            }
        }
        rv.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        rv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.c_e8e)
                .size(1)
                .margin(37, 37)
                .build()
        )
        firstLoadData()
        setClick()
    }

    private fun setClick() {
        ll_my_gift_income.setSingClick {
            //我的礼物收入
            MyGiftAct.start(act)
        }
        ll_dividend_income.setSingClick {
            //我的分红收入
            DividendExplainAct.start(act)
        }
        tv_withdraw.setSingClick {
            //提现

        }
    }

    private fun firstLoadData() {
        bindMain(liveApi.realWithdrawList(page.toString(), page_size.toString()), this).normalSub {
            it.data?.apply {
                list.addAll(this)
                // The empty check runs on the whole list after the add, so an empty first page
                // shows the empty layout and still moves page to 2.
                if (list.isEmpty()) {
                    lv?.showEmpty(R.layout.layout_empty_record_view)
                } else {
                    adapter.setList(list)
                }
                page++
            }
        }
    }

    private fun loadMoreData() {
        bindMain(liveApi.realWithdrawList(page.toString(), page_size.toString()), this).normalSub {
            it.data?.apply {
                // An empty page leaves page unchanged, so the next load-more asks for that same
                // page again.
                if (isNotEmpty()) {
                    list.addAll(this)
                    adapter.setList(list)
                    page++
                } else {
                    ToastUtil.normal("没有更多了")
                }
            }
            // Runs in the callback after either branch, and also when data is null, so the
            // load-more spinner stops in each of those cases.
            srl.finishLoadMore(true)
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MyIncomeAct::class.java))
        }
    }

    class MyIncomeBean : IRVListBean, Serializable {
        var balance = ""
        var content_income = ""
        var dividends_income = ""
        var recordList: List<IncomeRecord> = ArrayList()
    }

    class IncomeRecord : IRVListBean, Serializable {
        var id = ""
        var withdraw_no = ""
        var user_id = ""
        var account_id = ""
        var cash = ""
        var memo = ""
        var transfer_type = ""
        var transfer_status = ""
        var transfer_remark = ""
        var transfer_result = ""
        var created_at = ""
        var updated_at = ""
        var nick_name=""
    }

    class MyIncomeAdapter :
        BaseQuickAdapter<IncomeRecord, MyViewHolder>(R.layout.item_income_record) {
        override fun convert(holder: MyViewHolder, item: MyIncomeAct.IncomeRecord) {
            holder?.apply {
                setText(com.tencent.liteav.demo.beauty.R.id.tv_title, item.transfer_remark)
                setText(
                    R.id.tv_gold_time,
                    DateUtil.dateSimpleFormat(item.created_at.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")
                )
                setText(R.id.tv_change_gold, "¥${item.cash}")
                // Only "1" and "0" have their own labels. Any other status, including an empty
                // string, is shown as a failed transfer.
                when (item.transfer_status) {
                    "1" -> {
                        setText(R.id.tv_status, "已转账")
                    }
                    "0" -> {
                        setText(R.id.tv_status, "未转账")
                    }
                    else -> {
                        setText(R.id.tv_status, "转账失败")
                    }
                }
            }
        }
    }
}
