/*
 * Shows the user's gold summary and a paged list of gold records. initView sets up both refresh
 * controls, then loads the summary (loadGoldDetail) and the first page of records (loadListData).
 * The page and list fields are shared by the refresh and load-more paths, and both paths go
 * through loadListData. changeTextSize splits each amount at its dot and draws the fraction
 * smaller.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick

import android.app.Activity
import android.text.SpannableStringBuilder

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.model.GoldBean.GoldRecord
import com.norralio.video.ui.user.dialog.TipsDia
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.act_my_gold_coin.*

class MyGoldAct:BaseActivity() {
    override val layoutId: Int = R.layout.act_my_gold_coin

    // Attached to rv in initView and given the whole accumulated list after each non-empty page.
    var adapter = MyGoldAdapter()
    // Holds records from every page loaded so far, and is cleared only when a non-empty first page
    // arrives.
    private val list = arrayListOf<GoldRecord>()
    private var pageSize = 10
    // This is the 1-based page asked for next, and it goes up only after a page returns records.
    private var page = 1

    override fun initView() {
        setTitle("我的金币", 1)

        lv.showLoading()

        // 开启下拉刷新及禁用上拉加载
        srl.setEnableRefresh(true)
        srl.setEnableLoadMore(false)

        srl.setOnRefreshListener {
            // Resetting page before reloading makes the next result replace the list instead of
            // being appended to it.
            page = 1
            loadGoldDetail()
            loadListData()
        }

        // 关于加载更多记录
        srl_record.setEnableRefresh(false)  // 关闭刷新事件
        srl_record.setEnableLoadMore(true)  // 开启加载事件
        srl_record.setOnLoadMoreListener {
            // Asks for the current page value, which the last successful load has already
            // advanced.
            loadListData()
        }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.c_e8e)
                .size(1).margin(35, 40).build())
        loadGoldDetail()
        loadListData()
        setClick()
    }

    private fun setClick(){
        iv_tips.setSingClick {
            // The popup is anchored to ll_my_gold and uses that view's current width.
            TipsDia(this,ll_my_gold.width).showPopupWindow(ll_my_gold)
        }
    }

    class MyGoldAdapter : BaseQuickAdapter<GoldRecord, MyViewHolder>(R.layout.item_gold_coin_record) {
        override fun convert(holder: MyViewHolder, item: GoldRecord) {

            holder.setText(R.id.tv_gold_remark,item.remark)
            // created_at is read as seconds and multiplied by 1000 because dateSimpleFormat is
            // given milliseconds.
            holder.setText(R.id.tv_gold_time,DateUtil.dateSimpleFormat(item.created_at.toLong() * 1000, "yyyy-MM-dd HH:mm:ss"))

            // Throws on an empty change_gold. A leading "-" marks a deduction, which gets the
            // c_333 colour; other amounts get the layout's mainColor again.
            val changeGold = item.change_gold.substring(0, 1)
            if (changeGold == "-") {
                holder.setTextColor(R.id.tv_change_gold,getcolor(R.color.c_333))
               holder.setText(R.id.tv_change_gold,item.change_gold)
            }else{
                holder.setTextColor(R.id.tv_change_gold,getcolor(R.color.mainColor))
                holder.setText(R.id.tv_change_gold,item.change_gold)
            }
        }

    }

    private fun loadGoldDetail() {
        normalSub(newApi.getGoldDetail().bindMain(this), {
            // Both the success and error callbacks call showContent, so the loading state set in
            // initView ends either way.
            lv.showContent()
            val data = it.data
            if (data!=null) {
                // The total reads as the over-hundred part, then " + ", then the less-hundred
                // part, each formatted by changeTextSize.
                val goldText = changeTextSize(data.over_hundred_gold)
                goldText.append(" + ")
                goldText.append(changeTextSize(data.less_hundred_gold))
                tv_gold.text = goldText

                tv_today_gold.text = changeTextSize(data.today_gold) //今日累计
                tv_frozen_gold.text = changeTextSize(data.frozen_gold) //冻结
            }
        }, { lv.showContent() }, srl = srl)
    }

    // 流水记录，获取数据
    private fun loadListData() {
        normalSub(newApi.getGoldList(page.toString(), pageSize.toString()).bindMain(this), {
            // The pull-to-refresh on srl is finished on every success, whichever page was loaded.
            srl.finishRefresh(true)
            val data = it.data
            if (data != null) {
                // An empty first page shows the empty-record layout, and an empty later page ends
                // load-more.
                if ((data.data.isNullOrEmpty()) && page == 1) {
                    lv_record.showEmpty(R.layout.layout_empty_record_view)
                } else {
                    val datas = data.data
                    if (datas.isNullOrEmpty()) {//没有更多了
                        srl_record.finishLoadMoreWithNoMoreData()
                    } else {
                        // 刷新时从第一页重新开始
                        if (page == 1) {
                            list.clear()
                        }
                        list.addAll(datas)
                        adapter.setList(list)
                        // For example, if page 1 returns 10 records, the list holds 10 and the
                        // next load-more asks for page 2.
                        page++
                    }
                }
            }
        }, srl = srl_record)
    }

    /*改变文字大小 直接调用即可 String 转 SpannableStringBuilder*/
    private fun changeTextSize(text: String): SpannableStringBuilder {
        // For "12.50", "12." is drawn at full size and "50" at 0.8 scale. The text needs a dot,
        // because list[1] is read.
        val list = text.split(".")
        return RxTextTool.getBuilder(list[0]).setProportion(1.0f)
                .append(".").create().append(RxTextTool.getBuilder(list[1]).setProportion(0.8f).create())
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            // Launches this screen from any Activity with an intent built by IntentUtil.
            act.startActivity(IntentUtil.createIntent(act, MyGoldAct::class.java))
        }
    }

}
