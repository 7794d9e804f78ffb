/*
 * Shows a paged list of account records for one record type, fetched from liveApi.ingotRecord ten
 * per page and drawn by MyGiftAdapter. newInstance stores the type in the fragment arguments, and
 * each load reads it back from there. firstLoadData resets to page 1, while loadListData requests
 * the current page and is also triggered by a "withdraw_list_refresh" event through refresh().
 * Both loads show the empty layout only when page 1 comes back with no rows; all other results go
 * to loadSuccess.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.IntentUtil
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.util.goodsCommonOptions

import java.io.Serializable

class GiftListFra : BaseRVFra<GiftListFra.MyGiftBean, GiftListFra.MyGiftAdapter>() {
    override var adapter: MyGiftAdapter = MyGiftAdapter()
    private var type = ""
    override fun onViewInited() {
        // Pull-to-refresh is turned off, so new data arrives only from paging or the bus event.
        srl?.setEnableRefresh(false)
        loadListData()

        // Observing with this fragment as owner ties the subscription to its lifecycle, so no
        // manual unregister is needed.
        LiveEventBus
            .get<Any?>("withdraw_list_refresh")
            .observe(this, {
                refresh()
            })
    }

    /**
     * Each field defaults to an empty string or 0, so a field missing from the response still
     * binds without null checks. The bean is Serializable so it can be put in a Bundle or Intent.
     */
    class MyGiftBean : IRVListBean, Serializable {
        var user_id = ""
        var change_ingot = ""
        var type = ""
        var remark = ""
        var record_id = ""
        var rank_name = ""
        var handling_fee = ""
        var status = ""
        /**
         * A timestamp in seconds; the adapter multiplies it by 1000 before formatting, as with
         * arrival_time.
         */
        var created_at = 0L
        var handling_rate = ""
        var img: String = ""
        var arrival_time: Long = 0
    }

    class MyGiftAdapter : BaseQuickAdapter<MyGiftBean, MyViewHolder>(R.layout.item_gift) {
        override fun convert(holder: MyViewHolder, item: MyGiftBean) {
            // Each branch sets the visibility of every optional view, because a recycled row can
            // still hold the state from a different record type.
            when (item.type) {
                "3" -> {
                    //提现方式
                    holder.setImageUrl(R.id.iv_gift_icon, item.img, goodsCommonOptions)
                    holder.setText(R.id.tv_title, item.remark)
                    holder.setGone(R.id.view_space1, true)
                    // Seconds to milliseconds: 1_700_000_000 becomes 1_700_000_000_000 for
                    // DateUtil.
                    holder.setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at * 1000))
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_333))
                    // Type 3 shows the amount with a plus sign, so "50" is shown as "+50". The fee
                    // rows then show the rank, the fee in yuan and the rate with a percent sign,
                    // so a rate of "5" reads "5%".
                    holder.setText(R.id.tv_change_ingot, "+" + item.change_ingot)
                    holder.setGone(R.id.tv_rank_name, false)
                    holder.setGone(R.id.tv_fee, false)
                    holder.setGone(R.id.tv_fee_percent, false)
                    holder.setText(R.id.tv_rank_name, "提现等级:" + item.rank_name)
                    holder.setText(R.id.tv_fee, "手续费扣除:¥" + item.handling_fee)
                    holder.setText(R.id.tv_fee_percent, "手续费:" + item.handling_rate + "%")
                    holder.setGone(R.id.ll_status, true)
                }
                "4" -> {
                    //元宝兑换
                    holder.setImageResource(R.id.iv_gift_icon,R.drawable.ic_withdraw_ingot)
                    holder.setText(R.id.tv_title, item.remark)
                    holder.setGone(R.id.view_space1, false)
                    holder.setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at * 1000))
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_ff3e))
                    // Unlike types 3 and 5, this amount gets no added sign and uses the c_ff3e
                    // color.
                    holder.setText(R.id.tv_change_ingot, item.change_ingot.toString())
                    holder.setGone(R.id.tv_rank_name, true)
                    holder.setGone(R.id.tv_fee, true)
                    holder.setGone(R.id.tv_fee_percent, true)
                    // Status "1" shows the arrival time with the full default format, while "0"
                    // shows an expected date using only "yyyy-MM-dd".
                    if (item.status == "1") {
                        holder.setGone(R.id.ll_status, false)
                        holder.setVisible(R.id.tv_arrival_time, true)
                        holder.setTextColor(R.id.tv_arrival_time, getcolor(R.color.c_dab))
                        holder.setText(
                            R.id.tv_arrival_time,
                            "到账时间:" + DateUtil.dateSimpleFormat(item.arrival_time * 1000)
                        )
                        holder.setTextColor(R.id.tv_status, getcolor(R.color.c_dab))
                        holder.setText(R.id.tv_status, "已到账")
                    } else if (item.status == "0") {
                        holder.setGone(R.id.ll_status, false)
                        holder.setVisible(R.id.tv_arrival_time, true)
                        holder.setTextColor(R.id.tv_arrival_time, getcolor(R.color.c_333))
                        holder.setText(
                            R.id.tv_arrival_time,
                            "预计到账时间:" + DateUtil.dateSimpleFormat(item.arrival_time * 1000, "yyyy-MM-dd")
                        )
                        holder.setTextColor(R.id.tv_status, getcolor(R.color.c_333))
                        holder.setText(R.id.tv_status, "未到账")
                    } else {
                        // Any status other than "1" or "0" counts as failed, and the arrival time
                        // is hidden.
                        holder.setGone(R.id.ll_status, false)
                        holder.setTextColor(R.id.tv_status, getcolor(R.color.c_ff3e))
                        holder.setVisible(R.id.tv_arrival_time, false)
                        holder.setText(R.id.tv_status, "兑换失败")
                    }
                }
                "5" -> {
                    //现金余额
                    holder.setImageResource(R.id.iv_gift_icon,R.drawable.ic_withdraw_dividend)
                    holder.setText(R.id.tv_title, item.remark)
                    holder.setGone(R.id.view_space1, false)
                    holder.setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at * 1000))
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_333))
                    holder.setText(R.id.tv_change_ingot, "+" + item.change_ingot)
                    holder.setGone(R.id.tv_rank_name, true)
                    holder.setGone(R.id.tv_fee, true)
                    holder.setGone(R.id.tv_fee_percent, true)
                    holder.setGone(R.id.ll_status, true)
                }
            }
        }

    }

    companion object {
        private var TYPE = "type"

        @JvmStatic
        fun newInstance(type: String) = GiftListFra().apply {
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(TYPE to type))
            arguments = bundle
        }
    }

    override fun firstLoadData() {
        super.firstLoadData()
        // The type is re-read from the arguments each time the first page loads, so it always
        // matches what newInstance stored.
        type = getStringArgument(TYPE)
        // Paging starts over at page 1, which the empty-view check below depends on.
        page = 1
        liveApi
            .ingotRecord(
                type,
                page.toString(), "10")
            .bindMain(this)
            .normalSub({
                // A null or empty result shows the empty layout only on page 1. On a later page it
                // still goes to loadSuccess, which handles the end of the list.
                if ((it.data == null || it.data!!.isEmpty()) && page == 1) {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                } else {
                    loadSuccess(it.data)
                }
            })
    }

    override fun loadListData() {
        type = getStringArgument(TYPE)
        liveApi
            .ingotRecord(type, page.toString(), "10")
            .bindMain(this)
            .normalSub({
                // Same rule as firstLoadData, but here the page is whatever the base class
                // currently holds, so the same request serves the first load, later pages and the
                // bus-driven refresh.
                if ((it.data == null || it.data!!.isEmpty()) && page == 1) {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                } else {
                    loadSuccess(it.data)
                }
            })
    }
}
