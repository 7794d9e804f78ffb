/*
 * Lets the user exchange an ingot balance for a whole number of jinbao. initView reads the rate,
 * the ingot balance and the fee from the intent extras, and derives the largest affordable jinbao
 * count. A text watcher and the max button both route through calculatorIngot, which writes the
 * shared use_ingot and remain_ingot fields. The watcher also sets input_jinbao and toggles the
 * submit row. Submitting sends input_jinbao to liveApi and closes the screen on success.
 */
package com.norralio.video.ui.test

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.todouble
import a.tlib.utils.toMoney
import a.tlib.utils.tofloat
import a.tlib.utils.retrofit.CODE_SUCCESS
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.loading.LoadingDia

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.widget.Toast

import com.norralio.video.R
import com.norralio.video.api.liveApi
import kotlinx.android.synthetic.main.act_withdraw.*

/**
 *  元宝余额兑换金宝
 */
class Test1Act : BaseActivity() {

    override val layoutId: Int = R.layout.act_withdraw

    // Rate, balance and fee are kept as the raw extra strings and converted to numbers where they
    // are used.
    private var jinbao_rate: String = ""
    private var ingot: String = ""
    private var fee_percent: String = ""
    private var max_jinbao: Int = 0
    // Last accepted input, which is the value sent on submit.
    var input_jinbao: Int = 0
    private var remain_ingot: Float = 0f
    private var use_ingot: Float = 0f
    val loadingDia   = LoadingDia.newInstance()

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setTitle("余额提现", 1)
        jinbao_rate = intent.getStringExtra(JINBAO_RATE).toString()
        ingot = intent.getStringExtra(INGOT).toString()              // 元宝数量
        fee_percent = intent.getStringExtra(FEE_PERCENT).toString() // 转出费用

        // The integer conversion drops the remainder, so the result is the whole jinbao the
        // balance can cover. For example, ingot 100 at rate 3 gives 33.33, so the maximum is 33.
        max_jinbao = (ingot.tofloat() / jinbao_rate.tofloat()).toInt()

        // The submit row starts disabled until a valid amount is typed. changeTextColor only reads
        // isEnabled, so it follows each change to that flag.
        ll_withdraw.isEnabled = false
        changeTextColor()

        tv_jinbao_rate.text = jinbao_rate.todouble().toString()
        tv_remain_ingot.text = "当前剩余${ingot}元宝"
        // 输入框文字大小
        val ss = SpannableString("请输入金宝数量")
        ss.setSpan(AbsoluteSizeSpan(14, true), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        et_jinbao.hint = ss
        et_jinbao.addTextChangedListener(object : TextWatcher{
            // 在数值改变之后
            override fun afterTextChanged(s: Editable?) {
                // Empty input restores the balance text and disables submit. Non-empty input is
                // parsed as an Int and checked against max_jinbao.
                if (et_jinbao.text.toString().isNotEmpty()){
                    input_jinbao = et_jinbao.text.toString().toInt()
                    // An amount equal to max_jinbao is still allowed, because only a strictly
                    // larger one is rejected.
                    if (input_jinbao > max_jinbao){ // 如果输入的金宝数量超过限制，不允许提交
                        tv_remain_ingot.text = "您输入的金额超过账户最大限制，请重新输入"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_ff3e))
                        ll_withdraw.isEnabled = false
                        changeTextColor()
                    }else{
                        calculatorIngot(input_jinbao)
                        tv_remain_ingot.text = "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_333))
                        ll_withdraw.isEnabled = true
                        changeTextColor()
                    }
                }else{
                    tv_remain_ingot.text = "当前剩余${ingot}元宝"
                    ll_withdraw.isEnabled = false
                    changeTextColor()
                }
            }

            // 在数值改变之前
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // 在数值改变
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setClick()
    }

    /**
     * @param jinbao 金宝数量
     */
    private fun calculatorIngot(jinbao: Int){
        // Consumed ingot is the jinbao count times the rate. For example, 10 jinbao at rate 3 uses
        // 30, leaving 70 of 100.
        use_ingot = jinbao * jinbao_rate.tofloat()
        remain_ingot = ingot.toFloat() - use_ingot
    }

    private fun setClick() {
        tv_max.setSingClick {
            // setText also fires the text watcher, which recomputes the same values and enables
            // submit, since max_jinbao never exceeds itself. The lines around it set the same
            // result directly.
            calculatorIngot(max_jinbao)
            et_jinbao.setText(max_jinbao.toString())
            input_jinbao = max_jinbao
            tv_remain_ingot.text = "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
        }

        ll_withdraw.setSingClick {
            loadingDia.show(supportFragmentManager)
            // The loading dialog is dismissed in both outcomes. Only a success code finishes the
            // activity; on failure the user stays to retry.
            bindMain(liveApi.withdrawToExchange(input_jinbao.toString()),this).normalSub({
                if (it.code == CODE_SUCCESS){
                    showNormalToast("提现成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                    loadingDia.dismiss()
                    finish()
                }else{
                    showNormalToast("提现失败！", Toast.LENGTH_SHORT, Gravity.CENTER)
                    loadingDia.dismiss()
                }
            })

        }
    }

    private fun changeTextColor() {
        // Enabled and disabled states each use their own pair of text colours.
        if (ll_withdraw.isEnabled){
            tv_withdraw_content_1.setTextColor(getColor(R.color.c_ffe5))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_999))
        }else{
            tv_withdraw_content_1.setTextColor(getColor(R.color.c_333))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_666))
        }
    }

    companion object {

        private const val JINBAO_RATE = "jinbao_rate"
        private const val INGOT = "ingot"
        private const val FEE_PERCENT = "fee_percent"

        @JvmStatic
        fun start(act: Activity, jinbao_rate: String, ingot: String, fee_percent: String){
            act.startActivity(
                IntentUtil.createIntent(
                    act, Test1Act::class.java,JINBAO_RATE to jinbao_rate,
                    INGOT to ingot, FEE_PERCENT to fee_percent
                )
            )
        }
    }

}
