/*
 * Shows the user's rank, salary progress and gift history, with a pull-to-refresh header above
 * three tabbed gift lists. loadUserInfo fetches the rank data and fills the header views. It also
 * measures the free row width and animates the progress bar to the matching point. The rate, ingot
 * and fee strings from the latest load are kept in fields so the withdraw button can pass them on.
 * A refresh, or any "refresh_userinfo" event on LiveEventBus, runs the load again.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.IntentUtil
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.api.newApi
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.user.fra.GiftListFra
import com.norralio.video.util.goodsCommonOptions
import kotlinx.android.synthetic.main.act_my_gift.*
import java.io.Serializable
import java.util.ArrayList

class MyGiftAct : BaseActivity() {
    private var charge_per = 0.0
    override val layoutId: Int = R.layout.act_my_gift
    private val titleList = arrayOf("全部","收入","支出")
    private val fraList = ArrayList<Fragment>()

    /**
     * These hold the raw strings from the last successful load and stay empty until one finishes,
     * so a withdraw tap before then passes empty strings.
     */
    var jinbao_rate=""
    var ingot=""
    var fee_percent=""

    override fun initView() {
        setTitle("我的礼物", 1)
        srl.setEnableLoadMore(false)
        // Only the visible tab's fragment reloads; the cast relies on every entry in fraList being
        // a GiftListFra.
        srl.setOnRefreshListener {
            loadUserInfo()
            (fraList[vp_gift.currentItem] as GiftListFra).firstLoadData()
        }
        // The order matches titleList, so tab i shows the fragment built with argument i.
        fraList.add(GiftListFra.newInstance("0"))
        fraList.add(GiftListFra.newInstance("1"))
        fraList.add(GiftListFra.newInstance("2"))
        vp_gift.adapter = FragmentPageAdapter(supportFragmentManager,fraList)
        tl.setViewPager(vp_gift,titleList)


        setClick()

        loadUserInfo()

        // The observer is bound to this activity's lifecycle and reloads the rank on each posted
        // event.
        LiveEventBus.get<Any>("refresh_userinfo")
            .observe(this, Observer<Any> {
               loadUserInfo()
            })
    }

    private fun loadUserInfo(){
        liveApi.getUserRank().bindMain(this).normalSub({
            // The refresh indicator is stopped before the null check, so it ends even when the
            // response carries no data.
            srl.finishRefresh()
            it.data?.run {
                iv_avatar.load(this@MyGiftAct,cover_img,goodsCommonOptions)
                tv_level_name.text = title
                // Inside run, charge_per refers to the response's string, which shadows the
                // activity field; that is why the next line needs the this@MyGiftAct qualifier.
                tv_fee.text = "${charge_per}%"
                this@MyGiftAct.charge_per = charge_per.toDouble()
                tv_current_salary.text = "俸禄${salary.toDouble().toInt()}"
                // At the top title the bar uses the whole free width and the label shows only the
                // salary.
                if (title=="一品太师"){
                    progressAnimator(getProgressLayoutRealWidth(salary.toDouble().toInt().toString()))
                    tv_salary.text = salary.toDouble().toInt().toString()
                    tv_next_salary.text = "已达到最大等级"
                }else{
                    val realWidth = getProgressLayoutRealWidth("${salary.toDouble().toInt()}/${next_level_salary.toDouble().toInt()}")
                    // The bar width scales by salary over next_level_salary: with 300 px free, a
                    // salary of 50 and a next level of 200 give 75 px.
                    progressAnimator(realWidth*(salary.toFloat()/next_level_salary.toFloat()))
                    tv_salary.text = "${salary.toDouble().toInt()}/${next_level_salary.toDouble().toInt()}"
                    tv_next_salary.text = "还差${next_level_surplus_salary.toDouble().toInt()}俸禄升级下一个等级"
                }
                tv_jinbao_rate.text = campbell_rate.toFloat().toString()
                // When ingots is an empty string, a fixed zero amount is shown instead.
                tv_ingot.text = if (ingots.isNotEmpty()) "${ingots}元宝" else "0.00元宝"

                jinbao_rate = campbell_rate
                ingot = ingots
                fee_percent = charge_per
            }
        })
    }

    /**
     * Each of the three animators runs for 1000 ms to the same target. The marker and the salary
     * label shift by translationX, while ll_progress grows to width plus 10.
     */
    private fun progressAnimator(width:Float){
        ObjectAnimator.ofFloat(iv_progress_index, "translationX", width).apply {
            duration = 1000
        }.start()

        ObjectAnimator.ofFloat(ll_current_salary, "translationX", width).apply {
            duration = 1000
        }.start()

        ObjectAnimator.ofInt(ViewWrapper(ll_progress),"width", width.toInt()+10).apply {
            duration = 1000
        }.start()
    }

    // Exposes the layout width as a property so ObjectAnimator can animate it
    private class ViewWrapper(private val mTarget: View) {
        var width: Int
            get() = mTarget.layoutParams.width
            set(width) {
                // Changing layoutParams alone does not re-measure the view, so requestLayout
                // applies the new width.
                mTarget.layoutParams.width = width
                mTarget.requestLayout()
            }

    }

    private fun setClick(){
        tv_withdraw_to_balance.setSingClick {
            newApi.isRegest().bindMain(this).normalSub({
                it.data?.run {
                    // An IR value of 0 opens WithdrawAct with the stored strings; any other value
                    // opens the rules web page.
                    if (get("IR")==0){
                        WithdrawAct.start(act,jinbao_rate,ingot,fee_percent)
                    }else{
                        CommonWebActivity.startAct(act, H5Url.RULES,true)
                    }
                }
            })

        }
        tv_invite.setSingClick {
            InviteAct.start(act)
        }
    }

    // Space left for the progress bar once the surrounding views, their margins and the salary text are subtracted
    private fun getProgressLayoutRealWidth(text:String):Float{
        // This relies on measuredWidth, so it is meaningful only after the views have been laid
        // out. It subtracts margins, the invite button, the drawn width of the given text and the
        // marker from the row width.
        val rlParams = rl_progress.layoutParams as ViewGroup.MarginLayoutParams

        val tvInviteParams = tv_invite.layoutParams as ViewGroup.MarginLayoutParams

        val tvSalaryParams = tv_salary.layoutParams as ViewGroup.MarginLayoutParams

        return ll_progress_salary.measuredWidth.toFloat() - rlParams.leftMargin - rlParams.rightMargin-
                tv_invite.measuredWidth - tvInviteParams.leftMargin - tvInviteParams.rightMargin -
                tv_salary.paint.measureText(text)  - tvSalaryParams.leftMargin - tvSalaryParams.rightMargin -
                iv_progress_index.width
    }

    /**
     * Every field is a string that defaults to empty; loadUserInfo parses the numeric ones when it
     * uses them.
     */
    inner class UserRankBean:Serializable{
        var title=""
        var cover_img=""
        var charge_per=""
        var salary=""
        var next_level_name=""
        var next_level_salary=""
        var next_level_surplus_salary=""
        var campbell_rate=""
        var ingots=""
    }

    companion object{
        @JvmStatic
        fun start(act: Activity) {
            // The intent carries no extras.
            act.startActivity(IntentUtil.createIntent(act,MyGiftAct::class.java))
        }
    }
}
