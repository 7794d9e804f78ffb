/*
 * Bottom popup for buying diamonds with money. It loads the purchasable amounts from the server
 * into a three-column grid and lets the user pick one and tick the agreement toggle. It then opens
 * a payment-method dialog, which requests a WeChat or Alipay order for the chosen amount and hands
 * the returned data to PayBiz. The selection is kept in each entry's isSelect flag plus
 * giftAmountId. The confirm button is enabled only while an amount is picked and the agreement is
 * selected, and a true "pay_result" event closes this popup and the payment dialog.
 */
package com.norralio.video.ui.video.dia

import a.tlib.base.BaseActivity
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.ProgressDiaUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.PayBiz
import com.norralio.video.model.GiftLinkBean
import com.norralio.video.model.GiftListBean
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.user.dialog.PayDia
import razerdp.basepopup.BasePopupWindow

/**
 * The context must be a BaseActivity, because payment, loading and the event observer all cast it.
 */
class GiftRechargeDia(context: Context, var diamondNum: Int) :
    BasePopupWindow(context) {
    /**
     * Filled by onCreateContentView; every widget lookup in initView goes through it with safe
     * calls.
     */
    var view: View? = null

    /**
     * Backing list for priceAdapter; after a tap, only the tapped entry has isSelect set.
     */
    val priceList = mutableListOf<GiftListBean>()

    val priceAdapter = GiftPriceAdapter()

    init {

        initView()

    }

    var payDia: PayDia? = null

    /**
     * Server id of the chosen amount; it stays empty until a grid item is tapped.
     */
    var giftAmountId = ""

    /**
     * Links for the two protocol texts, taken from the amount list response; taps before it
     * arrives do nothing.
     */
    var linkBean: GiftLinkBean? = null

    fun initView() {

        view?.findViewById<TextView>(R.id.tv_diamond_num)?.text = "钻石数量：${diamondNum}"

        val tvRead = view?.findViewById<TextView>(R.id.tv_read)
        val tvCommit = view?.findViewById<TextView>(R.id.tv_commit)

        // The agreement starts selected, but confirm starts disabled because no amount has been
        // chosen yet.
        tvRead?.isSelected = true
        tvCommit?.isEnabled = false

        tvRead?.setSingClick {

            it.isSelected = !it.isSelected

            tvCommit?.isSelected = it.isSelected
            // For example, re-selecting the agreement before any amount is tapped leaves
            // giftAmountId empty, so confirm stays disabled.
            tvCommit?.isEnabled = it.isSelected && giftAmountId != ""

        }

        tvCommit?.setSingClick {

            // Each tap creates a new payment dialog and replaces payDia, which the pay_result
            // observer dismisses.
            payDia =
                PayDia.showFra().show((context as BaseActivity).supportFragmentManager)
            // The callback receives the chosen method; for either request, the progress dialog is
            // dismissed in complete.
            payDia?.okLick = {

                ProgressDiaUtil.show(payDia)

                if (it == PayDia.PAY_WX)
                    bindMain(newApi.payGiftAmount("wxpay", "APP", giftAmountId), context as BaseActivity)
                        .normalSub({ res ->
                            PayBiz.payWX(res.data)
                        }, complete = { ProgressDiaUtil.dismiss() })
                else if (it == PayDia.PAY_ZFB)
                    bindMain(newApi.payGiftAmount("alipay", "APP", giftAmountId), context as BaseActivity)
                        .normalSub({ res ->
                            PayBiz.payZFB(context as BaseActivity, res.data)
                        }, complete = { ProgressDiaUtil.dismiss() })

            }

        }

        view?.findViewById<TextView>(R.id.tv_user_protocol)?.setSingClick {

            linkBean?.one?.let { it1 -> CommonWebActivity.startAct(context, it1) }

        }
        view?.findViewById<TextView>(R.id.tv_server_protocol)?.setSingClick {

            linkBean?.two?.let { it1 -> CommonWebActivity.startAct(context, it1) }

        }

        view?.findViewById<RecyclerView>(com.tencent.qcloud.ugckit.R.id.rv)?.apply {
            adapter = priceAdapter
            layoutManager = GridLayoutManager(this@GiftRechargeDia.context, 3)
        }

        // Clears every other entry's flag so one amount stays selected: tapping position 2 after 0
        // sets 0 false, 2 true, and giftAmountId to item 2's id.
        priceAdapter.setOnItemClickListener { adapter, v, position ->

            for (i in priceList.indices) {

                if (i != position)
                    priceList[i].isSelect = false
                else {
                    priceList[position].isSelect = true
                    giftAmountId = priceList[position].id
                    // giftAmountId is now non-empty, so the agreement state alone decides whether
                    // confirm is enabled.
                    tvCommit?.isSelected = tvRead!!.isSelected
                    tvCommit?.isEnabled = tvRead.isSelected
                }

            }

            priceAdapter.notifyDataSetChanged()
            // The button label shows the price of the tapped amount.
            tvCommit?.text = "确认支付${priceList[position].rmb}元"

        }

        initGiftPrice()

        // Close this dialog and the payment dialog once a payment succeeds
        LiveEventBus.get("pay_result", Boolean::class.java)
            .observe(context as BaseActivity, {

                // Only a true result closes; false leaves both dialogs open.
                if (it) {
                    dismiss()
                    payDia?.dismiss()
                }

            })

    }

    private fun initGiftPrice() {

        // Cleared first so the list holds only the latest response.
        priceList.clear()

        bindMain(newApi.getGiftAmountList(), context as BaseActivity)
            .normalSub(
                {
                    it.data?.list?.forEach { item ->

                        priceList.add(GiftListBean(item.id, item.diamond, item.money, false))
                        // setList runs after each add, so the grid holds the full list once the
                        // loop ends; a null or empty list leaves it empty.
                        priceAdapter.setList(priceList)

                    }

                    linkBean = it.data?.link

                })

    }

    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.dia_gift_recharge)
        return view!!
    }

    /**
     * Sets the root's selected state from isSelect, so the tapped cell's look changes after
     * notifyDataSetChanged.
     */
    inner class GiftPriceAdapter : BaseTAdapter<GiftListBean>(R.layout.item_gift_price) {
        override fun convert(holder: MyViewHolder, item: GiftListBean) {

            holder.getView<TextView>(R.id.tv_diamond_amount).text = item.diamond.toString()
            holder.getView<TextView>(R.id.tv_rmb_amount).text = "${item.rmb}元"

            holder.getView<RelativeLayout>(R.id.rl_root).isSelected = item.isSelect

        }

    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in from one full own height below to its resting place over 200 ms.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnimation.duration = 200
        return translateAnimation
    }

    override fun onCreateDismissAnimation(): Animation {
        // Reverse of the show animation: slides down by one full own height over 200 ms.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        translateAnimation.duration = 200
        return translateAnimation
    }

}
