/*
 * Lets the user pick one of three options shown as separate check boxes, made to act as a
 * single-choice group. Each option row's click handler checks its own box and clears the other two
 * by hand.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import android.app.Activity
import android.widget.LinearLayout
import com.ruffian.library.widget.RCheckBox
import com.norralio.video.R

class AuthAct : BaseActivity() {
    override val layoutId: Int = R.layout.act_auth

    override fun initView() {
        setTitle("认证成功", 1)
        setClick()
    }

    private fun setClick() {
        // After any tap exactly one of the three boxes is checked; adding a fourth option means
        // updating every block here.
        findViewById<LinearLayout>(R.id.ll_alipay).setSingClick {
            findViewById<RCheckBox>(R.id.cb_alipay_isChecked).isChecked = true
            findViewById<RCheckBox>(R.id.cb_wechat_isChecked).isChecked = false
            findViewById<RCheckBox>(R.id.cb_ant_credit_pay_isChecked).isChecked = false
        }

        findViewById<LinearLayout>(R.id.ll_wechat).setSingClick {
            findViewById<RCheckBox>(R.id.cb_alipay_isChecked).isChecked = false
            findViewById<RCheckBox>(R.id.cb_wechat_isChecked).isChecked = true
            findViewById<RCheckBox>(R.id.cb_ant_credit_pay_isChecked).isChecked = false
        }

        findViewById<LinearLayout>(R.id.ll_ant_credit_pay).setSingClick {
            findViewById<RCheckBox>(R.id.cb_alipay_isChecked).isChecked = false
            findViewById<RCheckBox>(R.id.cb_wechat_isChecked).isChecked = false
            findViewById<RCheckBox>(R.id.cb_ant_credit_pay_isChecked).isChecked = true
        }

    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    AuthAct::class.java,
                )
            )
        }
    }
}
