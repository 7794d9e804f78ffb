/*
 * Shows the outcome of a submitted withdrawal: the amount, the time this screen opened as the
 * apply time, the arrival time from the server and a masked phone number. All of these come from
 * string extras set by start(). Opening the screen also posts to three event keys so that
 * observers elsewhere can refresh.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.setWidthHeight
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R

/**
 * 提现详情
 */
class WithdrawDetailAct : BaseActivity() {

    override val layoutId: Int get() {
        return R.layout.act_withdraw_detail
    }

    override fun initView() {
        setTitle("提现详情", 1)
        val money = intent.getStringExtra(MONEY)
        // Keeps the first three and last four digits of each eleven-digit match and stars the four
        // in between, so 13812345678 becomes 138****5678; a null extra stays null.
        val phone = intent.getStringExtra(PHONE)?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        val arrival_time = intent.getStringExtra(ARRIVAL_TIME)



        findViewById<TextView>(R.id.tv_money).text = "${money}金宝"
        // The apply time is the device clock when this screen opens, not a value from the server.
        findViewById<TextView>(R.id.tv_withdraw_apply_time).text =
            DateUtil.getCurrentTime()
        findViewById<TextView>(R.id.tv_withdraw_handle_time).text = arrival_time
        findViewById<TextView>(R.id.tv_phone).text = "文交所 $phone"

        // Each key gets a null payload; only the post itself matters to observers registered under
        // these names.
        LiveEventBus.get<Any?>("withdraw_list_refresh").post(null)
        LiveEventBus.get<Any?>("refresh_userinfo").post(null)
        LiveEventBus.get<Any?>("refresh_norralio_garden").post(null)
    }

    /**交易成功**/
    private fun setWithdrawSuccess() {
        findViewById<View>(R.id.view3).setBackgroundColor(getColor(R.color.c_00b))
        findViewById<ImageView>(R.id.iv_withdraw_success).setWidthHeight(58, 58)
        findViewById<ImageView>(R.id.iv_withdraw_success).setImageResource(R.drawable.ic_withdraw_success)
        findViewById<TextView>(R.id.tv_withdraw_success).setTextColor(getColor(R.color.c_333))
        findViewById<TextView>(R.id.tv_withdraw_success_time).visibility = View.VISIBLE
    }

    companion object {
        /**
         * Keys used by both start() and initView to pass and read the extras.
         */
        private var MONEY = "money"
        private var PHONE  ="phone"
        private var ARRIVAL_TIME = "arrival_time"

        @JvmStatic
        fun start(act: Activity, money: String, phone: String, arrival_time: String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    WithdrawDetailAct::class.java,
                    arrayOf(MONEY to money, PHONE to phone, ARRIVAL_TIME to arrival_time)
                )
            )
        }
    }


}
