/*
 * Shows a bottom-sheet dialog where the user picks one of two payment rows and then sends a
 * request to open a membership. pay_type is shared by the row click handlers and the pay button:
 * the rows write "1" or "2" into it, and the button reads it when tapped. The request result goes
 * to two callbacks, and each one dismisses the dialog before showing its toast.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import android.widget.LinearLayout
import com.ruffian.library.widget.RCheckBox
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi

/**
 * 会员支付方式弹框
 */
class MemberPayDia : BaseLDialog<MemberPayDia>() {

    /**
     * Starts at "1" to match the checkbox that initView pre-checks, so tapping pay without
     * touching a row submits the first option.
     */
    private var pay_type = "1"

    init {
        setBottomStyle()
    }

    override val layoutId = R.layout.dia_member_pay

    override fun initView(view: View) {
        // setClick finds views through getView()!!, so it has to run after the dialog's view
        // exists, as it does here inside initView.
        setClick()

        val cb_alipay_ischecked = getView()!!.findViewById<RCheckBox>(R.id.cb_alipay_ischecked
        )
        cb_alipay_ischecked.setChecked(true)
    }

    private fun setClick() {
        val ll_alipay = getView()!!.findViewById<LinearLayout>(R.id.ll_alipay)
        // Each row handler sets both checkboxes explicitly, which keeps them mutually exclusive
        // and keeps pay_type matched to the checked box.
        ll_alipay.setSingClick {
            val cb_alipay_ischecked = getView()!!.findViewById<RCheckBox>(R.id.cb_alipay_ischecked
            )
            cb_alipay_ischecked.setChecked(true)

            val cb_wechat_ischecked = getView()!!.findViewById<RCheckBox>(R.id.cb_wechat_ischecked)
            cb_wechat_ischecked.setChecked(false)

            pay_type = "1"
        }
        val ll_wechat = getView()!!.findViewById<LinearLayout>(R.id.ll_wechat)
        ll_wechat.setSingClick {
            val cb_alipay_ischecked = getView()!!.findViewById<RCheckBox>(R.id.cb_alipay_ischecked
            )
            cb_alipay_ischecked.setChecked(false)

            val cb_wechat_ischecked = getView()!!.findViewById<RCheckBox>(R.id.cb_wechat_ischecked)
            cb_wechat_ischecked.setChecked(true)

            pay_type = "2"
        }
        val tv_pay = getView()!!.findViewById<RTextView>(R.id.tv_pay)
        tv_pay.setSingClick {

            // pay_type is read at tap time, so the last row tapped wins; the other two arguments
            // are fixed strings.
            newApi.openMember(pay_type, "app", "0.01")
                .bindMain(this)
                .normalSub({
                    // Success and failure both dismiss first, so the dialog closes whatever the
                    // outcome and only the toast text differs.
                    dismiss()
                    ToastUtil.success("开通成功")
                }, {
                    dismiss()
                    ToastUtil.error("开通失败")
                })
        }
    }

    companion object {
        fun newInstance(): MemberPayDia {
            return MemberPayDia()
        }
    }
}
