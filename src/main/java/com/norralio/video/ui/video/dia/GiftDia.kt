/*
 * Shows a bottom dialog with a grid of gifts for a short video and sends the chosen gift in a
 * chosen quantity. Tapping an item marks it in the adapter data and stores it in clickBean. The
 * quantity comes from GiftNumDia, which writes into tv_num. Sending opens GiftPayDia with the
 * total price; its password callback calls liveApi.sendGift and, on success, reloads the list,
 * which refreshes the balance labels. newInstance must be used so that onViewInited finds the
 * ShortVideoBean argument.
 */
package com.norralio.video.ui.video.dia

import a.tlib.base.BaseRVDia
import a.tlib.base.MyViewHolder
import a.tlib.utils.AppUtil
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getString
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.model.GiftListBean
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.user.act.MyGoldAct
import com.norralio.video.ui.user.dialog.GiftPayDia
import com.norralio.video.util.goodsCommonOptions

//弹框-礼物
class GiftDia : BaseRVDia<GiftListBean.Gift, GiftDia.GiftAdapter>() {

    companion object {

        private const val DATA = "data"

        /**
         * Stores the video under DATA so onViewInited can read it back; its id becomes the target
         * of sendGift.
         */
        @JvmStatic
        fun newInstance(data: ShortVideoBean) =
            GiftDia().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf(DATA to data))
                }
            }

    }

    /**
     * Holds the gift the user tapped last; it stays null until the first tap, and sending is
     * refused while it is null.
     */
    var clickBean: GiftListBean.Gift? = null

    override var adapter: GiftAdapter = GiftAdapter()
    override var layoutId = R.layout.dia_gift

    /**
     * In landscape the dialog sits at the bottom right and onStart sets its width; otherwise it
     * spans the full width at the bottom.
     */
    init {
        setBackgroundDrawableRes(R.drawable.dialog_bg_bottom_black2)
        setAnimStyle(R.style.DiaAnimBottom)
        if (AppUtil.isHorizontalScreen()) {
            setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        } else {
            setWidthScale(1.0f)
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewInited() {
        // The !! throws if the dialog was built without newInstance.
        val data = getSerializableArgument<ShortVideoBean>(DATA)!!

        if (AppUtil.isHorizontalScreen()) {
            rv.layoutManager = GridLayoutManager(act, 5)
        } else {
            rv.layoutManager = GridLayoutManager(act, 4)
        }

        view!!.findViewById<RLinearLayout>(R.id.ll_recharge).setSingClick {
            MyGoldAct.start(act)
            dismiss()
        }
        view!!.findViewById<RLinearLayout>(R.id.ll_num).setSingClick {
            GiftNumDia.newInstance().apply {
                // This lambda's receiver is GiftNumDia, so dismiss() closes the quantity picker,
                // not this dialog; the tapped option's label becomes the quantity shown in tv_num.
                click = {
                    this@GiftDia.view!!.findViewById<RTextView>(R.id.tv_num).text = (it as TextView).text
                    dismiss()
                }
            }.show(fragmentManager)
        }
        view!!.findViewById<RTextView>(R.id.tv_send).setSingClick {
            if (clickBean == null) {
                ToastUtil.error("请选择礼物")
                return@setSingClick
            }
            // Total cost is unit price times quantity: golds "10" with tv_num "50" gives "500" for
            // the payment dialog.
            val dia = GiftPayDia.newInstance((clickBean!!.golds.toInt() * view!!.findViewById<RTextView>(R.id.tv_num).getString().toInt()).toString())
            (dia.show(fragmentManager) as GiftPayDia).password = {
                liveApi.sendGift(
                    clickBean!!.id,
                    view!!.findViewById<RTextView>(R.id.tv_num).getString(),
                    data.id,
                    it
                )
                    .bindMain(this)
                    .normalSub({
                        // The dialog stays open after a successful send; only the payment dialog
                        // is dismissed, and the list reload refreshes the counters.
                        ToastUtil.success("打赏成功")
                        loadListData()
                        dia.dismiss()
                    }, {
                        it?.message.showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
                    }, showErrorToast = false)
            }
        }

        // Clears every item's select flag before setting the tapped one, then redraws the whole
        // list so the previous highlight disappears.
        adapter.setOnItemClickListener { _, _, position ->
            for (gift: GiftListBean.Gift in adapter.data) {
                gift.select = false
            }
            adapter.data[position].run {
                select = true
                clickBean = this
                adapter.notifyDataSetChanged()
            }
        }

        loadListData()
    }

    override fun loadListData() {
        liveApi.giftList()
            .bindMain(this)
            .normalSub({
                it.data?.run {
                    // The list is replaced only while nothing is selected, so a reload after
                    // sending keeps the user's selection; the two labels below are always
                    // refreshed.
                    if (clickBean == null) {
                        loadSuccess(list)
                    }
                    view!!.findViewById<TextView>(R.id.tv_today_gold).text =
                        "今日剩余${surplus_limit}"
                    view!!.findViewById<TextView>(R.id.tv_balance).text = available_gold
                }
            }, {
                loadFailure(it)
            })
    }

    /**
     * 横屏时等dialog创建完成后设置宽度
     */
    override fun onStart() {
        super.onStart()
        // In landscape the fixed width replaces the full-width setting used in portrait.
        if (AppUtil.isHorizontalScreen()) {
            // 900pt is converted to pixels for the width; the height wraps its content.
            dialog?.window?.setLayout(AutoSizeUtil.pt2px(900f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    inner class GiftAdapter : BaseQuickAdapter<GiftListBean.Gift, MyViewHolder>
        (R.layout.item_dia_gift) {

        /**
         * The select flag drives ll_1's selected state, which shows the highlight for the chosen
         * gift.
         */
        override fun convert(holder: MyViewHolder, item: GiftListBean.Gift) {
            holder.setText(R.id.tv_name, item.name)
            holder.setText(R.id.tv_price, item.golds)
            holder.getView<RLinearLayout>(R.id.ll_1).isSelected = item.select
            holder.setImageUrl(R.id.iv_img, item.cover, goodsCommonOptions)
        }
    }

}
