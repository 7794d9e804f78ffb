/*
 * Runs the withdrawal screen, where the user enters an amount of 金宝 that is paid for out of an 元宝
 * balance. start() passes the rate, balance and fee values as string extras. initView reads them,
 * works out the largest whole amount the balance covers, and adds a text watcher that recomputes
 * the cost and remainder on every edit. The watcher and the max button both set input_jinbao and,
 * through calculatorIngot, use_ingot and remain_ingot; the withdraw row submits input_jinbao only
 * while it is enabled. changeTextColor must run after each change to the row's enabled flag,
 * because it reads that flag to pick the label colours.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.toMoney
import a.tlib.utils.tofloat
import a.tlib.utils.todouble
import a.tlib.utils.retrofit.CODE_SUCCESS
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.loading.LoadingDia
import android.app.Activity
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ruffian.library.widget.REditText
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.UserBiz

/**
 * 余额提现
 */
class WithdrawAct : BaseActivity() {

    /**
     * Largest whole 金宝 amount the balance pays for; set once in initView.
     */
    private var max_jinbao = 0
    /**
     * Balance left after the current input; only calculatorIngot writes it.
     */
    private var remain_ingot = 0F
    private var use_ingot = 0F
    override val layoutId: Int get() {
        return R.layout.act_withdraw
    }

    override fun initView() {
        setTitle("余额提现", 1)

        // The extras are read first so that max_jinbao and calculatorIngot see the passed values.
        jinbao_rate = intent.getStringExtra(JINBAO_RATE).toString()
        ingot = intent.getStringExtra(INGOT).toString()
        fee_percent = intent.getStringExtra(FEE_PERCENT).toString()

        // The division result is truncated toward zero; for example, a balance of "100" at rate
        // "3" gives 33.33, so 33.
        max_jinbao = (ingot.tofloat() / jinbao_rate.tofloat()).toInt()


        // The row starts disabled because the field is empty, and changeTextColor follows so the
        // labels match that state.
        findViewById<LinearLayout>(R.id.ll_withdraw).isEnabled = false
        changeTextColor()

        findViewById<TextView>(R.id.tv_jinbao_rate).text = jinbao_rate.todouble().toString()
        findViewById<TextView>(R.id.tv_remain_ingot).text = "当前剩余${ingot}元宝"

        var sp: SpannableString = SpannableString("请输入金宝数量")
        var absSpan: AbsoluteSizeSpan = AbsoluteSizeSpan(14, true)
        // The span covers the whole hint and uses dip units, so the hint shows at 14dp whatever
        // the field's text size is.
        sp.setSpan(absSpan, 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<REditText>(R.id.et_jinbao).hint = sp

        findViewById<REditText>(R.id.et_jinbao).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Reads the field itself rather than s; an empty field restores the balance text
                // and disables the row.
                if (findViewById<REditText>(R.id.et_jinbao).text.toString().isNotEmpty()) {
                    // Stored before the limit check, so an over-limit value is kept here but
                    // cannot be submitted while the row is disabled.
                    input_jinbao =
                        findViewById<REditText>(R.id.et_jinbao).text.toString().toInt()
                    // An amount equal to the maximum is allowed; with a maximum of 33, typing 34
                    // shows the red warning and disables the row.
                    if (input_jinbao > max_jinbao) {
                        findViewById<TextView>(R.id.tv_remain_ingot).text =
                            "您输入的金额超过账户最大限制，请重新输入"
                        findViewById<TextView>(R.id.tv_remain_ingot).setTextColor(getColor(R.color.c_ff3e))
                        findViewById<LinearLayout>(R.id.ll_withdraw).isEnabled = false
                        changeTextColor()
                    } else {
                        /**计算元宝数量**/

                        calculatorIngot(input_jinbao)

                        // With rate 3 and 33 entered against a balance of 100, this shows 99
                        // consumed and 1 remaining.
                        findViewById<TextView>(R.id.tv_remain_ingot).text =
                            "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
                        findViewById<TextView>(R.id.tv_remain_ingot).setTextColor(getColor(R.color.c_333))
                        findViewById<LinearLayout>(R.id.ll_withdraw).isEnabled = true
                        changeTextColor()
                    }
                } else {
                    findViewById<TextView>(R.id.tv_remain_ingot).text = "当前剩余${ingot}元宝"
                    findViewById<TextView>(R.id.tv_remain_ingot).setTextColor(getColor(R.color.c_333))
                    findViewById<LinearLayout>(R.id.ll_withdraw).isEnabled = false
                    changeTextColor()
                }

            }

        })
        setClick()


    }

    private fun setClick() {
        // Fills the field with max_jinbao; setText fires the text watcher, which recomputes the
        // figures and enables the row, so the lines after it repeat that work.
        findViewById<TextView>(R.id.tv_max).setSingClick {
            calculatorIngot(max_jinbao)
            findViewById<REditText>(R.id.et_jinbao)
                .setText(max_jinbao.toString())
            input_jinbao = max_jinbao
            findViewById<TextView>(R.id.tv_remain_ingot).text =
                "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
        }

        // Shows the loading dialog, then submits input_jinbao as a string; the first callback
        // handles the response and the second handles failures.
        findViewById<LinearLayout>(R.id.ll_withdraw).setSingClick {

            loadingDia.show(supportFragmentManager)
            liveApi.withdrawToExchange(input_jinbao.toString()).bindMain(this).normalSub({
                if (it.code == CODE_SUCCESS) {
                    // arrival_time is read from the response data map and passed to the detail
                    // screen as text.
                    val arrival_time = it.data?.get("arrival_time").toString()

                    showNormalToast("提现成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                    // The dialog is dismissed on both branches, and by the error callback when
                    // the request fails or is refused.
                    loadingDia.dismiss()
                    // The detail screen gets the amount, the stored phone and the arrival time;
                    // finish() then closes this screen so Back does not return to it.
                    WithdrawDetailAct.start(act, input_jinbao.toString(),UserBiz.phone,arrival_time)
                    finish()
                } else {
                    showNormalToast("提现失败！", Toast.LENGTH_SHORT, Gravity.CENTER)
                    loadingDia.dismiss()
                }
            }, { loadingDia.dismiss() })

        }
    }

    /**
     * One dialog instance per activity, reused by every submit.
     */
    val loadingDia = LoadingDia.newInstance()

    private var jinbao_rate = ""
    private var ingot = ""
    private var fee_percent = ""
    /**
     * Last parsed field value, and the amount the withdraw row sends.
     */
    private var input_jinbao = 0

    /**
     * Cost is amount times rate, and the remainder is balance minus cost; for example, 10 at rate
     * 2.5 from 100 gives 25 used and 75 left.
     */
    private fun calculatorIngot(jinbao: Int) {
        use_ingot = jinbao * jinbao_rate.tofloat()
        remain_ingot = ingot.toFloat() - use_ingot
    }

    /**
     * Both the enabled and disabled branches set both labels, so calling this after every enabled
     * change keeps the colours in step.
     */
    private fun changeTextColor() {
        if (findViewById<LinearLayout>(R.id.ll_withdraw).isEnabled) {
            findViewById<TextView>(R.id.tv_withdraw_content_1).setTextColor(getColor(R.color.c_ffe5))
            findViewById<TextView>(R.id.tv_withdraw_content_2).setTextColor(getColor(R.color.c_999))
        } else {
            findViewById<TextView>(R.id.tv_withdraw_content_1).setTextColor(getColor(R.color.c_333))
            findViewById<TextView>(R.id.tv_withdraw_content_2).setTextColor(getColor(R.color.c_666))
        }
    }

    /**
     * Extra keys shared by start() and initView; they must match for the values to arrive.
     */
    companion object {
        private var JINBAO_RATE = "jinbao_rate"
        private var INGOT = "ingot"
        private var FEE_PERCENT = "fee_percent"

        /**
         * Static entry point; all three values are passed as string extras.
         */
        @JvmStatic
        fun start(act: Activity, jinbao_rate: String, ingot: String, fee_percent: String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    WithdrawAct::class.java,
                    arrayOf(
                        JINBAO_RATE to jinbao_rate,
                        INGOT to ingot,
                        FEE_PERCENT to fee_percent
                    )
                )
            )
        }
    }


}
