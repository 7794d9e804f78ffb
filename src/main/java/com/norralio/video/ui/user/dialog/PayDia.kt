/*
 * Shows a bottom-sheet dialog offering balance, WeChat Pay and Alipay, and reports the chosen
 * PAY_* string to the caller through okLick. showFra packs the balance and amount strings into
 * arguments. initView compares them to hide, enable and preselect, or disable the balance row.
 * selectPay is state shared between the row listeners and the confirm button. The dialog never
 * dismisses itself, so closing it is left to whoever sets okLick.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.todouble
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RCheckBox
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.biz.PayBiz

/**
 * 支付选择
 */
class PayDia : BaseLDialog<PayDia>() {

    init {
        setBottomStyle()
    }

    override val layoutId = R.layout.dia_red_bag_pay

    /**
     * Each of the three initView branches overwrites this before any row can be tapped.
     */
    var selectPay = PAY_ZFB

    override fun initView(view: View) {
        // arguments!! throws if the dialog was not built through showFra or given an equivalent
        // bundle.
        val balance = arguments!!.getString(BALANCE)
        val money = arguments!!.getString(MONEY)

        getView()!!.findViewById<TextView>(R.id.tv_pay_norralio_balance).text = balance

        // Example: the showFra default balance "-1" lands here, which hides the balance row and
        // preselects Alipay. With balance "50" and money "30", 50 >= 30 enables and preselects
        // balance. With balance "10" and money "30", the row is disabled and Alipay is checked.
        if (balance.todouble() < 0) {
            selectPay = PAY_ZFB
            getView()!!.findViewById<RCheckBox>(R.id.cb_zfb).isChecked = true
            getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_norralio).gone()
        } else if (balance.todouble() >= money.todouble()) {
            // Enables the row and also sets its icon and label to full opacity.
            getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_norralio).isEnabled = true
            getView()!!.findViewById<ImageView>(R.id.iv_pay_norralio).alpha = 1f
            getView()!!.findViewById<TextView>(R.id.tv_pay_norralio).alpha = 1f
            getView()!!.findViewById<RCheckBox>(R.id.cb_norralio).isChecked = true
            selectPay = PAY_YE
        } else {
            // Android does not fire click listeners on a disabled View, so the balance row's
            // listener below cannot select it in this case.
            getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_norralio).isEnabled = false
            selectPay = PAY_ZFB
            getView()!!.findViewById<RCheckBox>(R.id.cb_zfb).isChecked = true
        }

        // Each row clears all three checkboxes through unselectPay before checking its own, so
        // exactly one stays checked.
        getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_norralio).setOnClickListener {
            unselectPay()
            selectPay = PAY_YE
            getView()!!.findViewById<RCheckBox>(R.id.cb_norralio).isChecked = true
        }
        getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_wx).setOnClickListener {
            unselectPay()
            selectPay = PAY_WX
            getView()!!.findViewById<RCheckBox>(R.id.cb_wx).isChecked = true
        }
        getView()!!.findViewById<RLinearLayout>(R.id.ll_pay_zfb).setOnClickListener {
            unselectPay()
            selectPay = PAY_ZFB
            getView()!!.findViewById<RCheckBox>(R.id.cb_zfb).isChecked = true
        }

        getView()!!.findViewById<RTextView>(R.id.tv_ok).setSingClick {
            // PAY_YE has no branch, so a balance payment goes straight to the callback with no
            // install check.
            when (selectPay) {
                PAY_WX -> {
                    if (!PayBiz.hasInstallWX()) {
                        ToastUtil.error("未安装微信")
                        return@setSingClick
                    }
                }
                PAY_ZFB -> {
                    if (!PayBiz.hasInstallZFB()) {
                        ToastUtil.error("未安装支付宝")
                        return@setSingClick
                    }
                }
            }

            // If no callback is set, a tap that passes the checks does nothing visible.
            okLick?.invoke(selectPay)
        }
    }

    /**
     * Receives one of the PAY_* strings.
     */
    var okLick: ((pay: String) -> Unit)? = null

    private fun unselectPay() {
        getView()!!.findViewById<RCheckBox>(R.id.cb_norralio).isChecked = false
        getView()!!.findViewById<RCheckBox>(R.id.cb_wx).isChecked = false
        getView()!!.findViewById<RCheckBox>(R.id.cb_zfb).isChecked = false
    }

    companion object {

        /**
         * Bundle keys that showFra writes and initView reads back.
         */
        private var BALANCE = "balance"
        private var MONEY = "money"

        //余额
        var PAY_YE = "yue"
            /**
             * private set keeps callers from reassigning these values, even though they are
             * declared var.
             */
            private set

        //微信
        var PAY_WX = "wxpay"
            private set

        //支付宝
        var PAY_ZFB = "alipay"
            private set

        /**
         * Only builds the dialog and attaches the arguments; the caller must show it and set
         * okLick.
         */
        @JvmStatic
        fun showFra(
            balance: String = "-1",
            money: String = "0",
        ): PayDia {
            val paySelectDia = PayDia()
            val bundle = Bundle().apply {
                IntentUtil.fillBundleArguments(
                    this,
                    arrayOf(
                        BALANCE to balance,
                        MONEY to money
                    )
                )
            }
            paySelectDia.arguments = bundle
            return paySelectDia
        }
    }
}
