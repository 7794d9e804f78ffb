/*
 * Shows an account summary screen with gold, today's gold, liveness, ingot and balance, all filled
 * from the account-info request. It also hides the income entry when the withdrawal config reads
 * "0". Data loads when the view is set up, on pull-to-refresh, and whenever
 * "refresh_norralio_garden" is posted on LiveEventBus while this screen's lifecycle is active.
 * Click handlers open detail screens or web pages, and the gift entry first checks authentication.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick

import android.app.Activity
import android.view.View

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import kotlinx.android.synthetic.main.act_norralio_garden.*

import java.io.Serializable

class NorralioGardenAct : BaseActivity() {

    override val layoutId = R.layout.act_norralio_garden

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, NorralioGardenAct::class.java))
        }
    }

    override fun initView() {
        setTitle("有播园区", 1)
        // The summary is a single page, so only pull-to-refresh is used.
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener {
            loadData()
        }
        loadData()
        setClick()
        // The observer is bound to this activity's lifecycle, so posts from other screens reload
        // data only while this screen exists.
        LiveEventBus.get<Any?>("refresh_norralio_garden").observe(this, Observer {
            loadData()
        })
    }

    private fun loadData() {
        // Only the account request switches the loading view back to content, on either success or
        // failure.
        lv.showLoading()
        newApi.getAccountInfo().bindMain(this).normalSub({
            lv.showContent()
            it.data?.let { data ->
                tv_gold.text = "${data.over_hundred_gold}+${data.less_hundred_gold}"
                tv_today_gold.text = data.today_gold
                tv_liveness.text = "${data.base_liveness}+${data.extra_liveness}"
                tv_ingot.text = data.ingot
                tv_balance.text = data.balance
            }
            srl.finishRefresh()
        }, { lv.showContent() }, srl = srl)
        newApi.getConfig("is_open_withdraw").bindMain(this).normalSub({
            it.data?.let { data ->
                YLog.d(data["is_open_withdraw"])
                // Hide the income entry while withdrawal is closed
                if (data["is_open_withdraw"] == "0") {
                    ll_income.visibility = View.GONE
                }
            }
            // Both requests end the pull-to-refresh (the account request on failure too), so
            // whichever ends first stops the spinner.
            srl.finishRefresh()
        })
    }

    private fun setClick() {
        tv_content_income.setSingClick {
            // Unauthenticated users are sent to authentication instead of the gift screen.
            if (!UserBiz.isAuth) {
                AuthenticationAct.start(act)
                return@setSingClick
            }
            MyGiftAct.start(act)
        }
        ll_my_liveness.setSingClick {
            MyLivenessAct.start(act)
        }
        // This entry and the token-market text open the same brand-market page.
        ll_my_ingot.setSingClick {
            CommonWebActivity.startAct(act, H5Url.BRAND_MARKET, false)
        }
        tv_token_market.setSingClick {
            CommonWebActivity.startAct(act, H5Url.BRAND_MARKET, false)
        }
        tv_my_team.setSingClick {
            TeamManageAct.start(act)
        }
        ll_exchange.setSingClick {
            CommonWebActivity.startAct(act, H5Url.EXCHANGE, false)
        }
        tv_gold_detail_btn.setSingClick {
            MyGoldAct.start(act)
        }
        ll_gold_detail.setSingClick {
            MyGoldAct.start(act)
        }

    }

    /**
     * Every field defaults to an empty string, so a value missing from the response shows as blank
     * text.
     */
    class AccountInfoBean : Serializable {
        var over_hundred_gold = ""
        var less_hundred_gold = ""

        var gold = ""
        var base_liveness = ""
        var extra_liveness = ""
        var ingot = ""
        var balance = ""
        var today_gold = ""
    }

}
