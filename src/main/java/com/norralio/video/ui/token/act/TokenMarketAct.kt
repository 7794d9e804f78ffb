/*
 * Hosts a screen with a collapsing header and two fragments switched by radio buttons. initView
 * sets the title, then measures the collapse point after layout so the status bar font can turn
 * dark once the header collapses. Last it wires each button to show one fragment and hide the
 * other, and shows the first.
 */
package com.norralio.video.ui.token.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseFragment
import a.tlib.utils.IntentUtil

import android.app.Activity

import com.gyf.immersionbar.ImmersionBar
import com.norralio.video.R
import com.norralio.video.ui.token.fra.MyTokenFra
import com.norralio.video.ui.token.fra.TokenStoreFra

import kotlinx.android.synthetic.main.act_token_market.*

import kotlin.math.abs

class TokenMarketAct : BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.act_token_market
    }

    override fun initView() {
        setTitle("令牌集市", 0, 0, R.color.white)

        setRightClick("明细"){
        }

        //布局完成后计算折叠阈值（toolbar_layout高度减去状态栏高度）
        toolbar_layout.post {
            // Runs inside post so the height is measured; e.g. a height of 300 px and a status bar
            // of 60 px gives 240, the offset size at which the header counts as collapsed.
            val collapseThreshold = toolbar_layout.height - ImmersionBar.getStatusBarHeight(this)

            // verticalOffset is 0 when expanded and grows negative while collapsing, hence abs;
            // every change re-inits the immersion bar.
            appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                ImmersionBar.with(this)
                    .statusBarDarkFont(abs(verticalOffset) >= collapseThreshold, 0.2f)  //根据verticalOffset判断开始折叠了，状态栏设计为暗色
                    .init()
            }
        }

        fraList.add(MyTokenFra.newInstance())
        fraList.add(TokenStoreFra.newInstance())

        rb_my_token.setOnCheckedChangeListener{ btnView, isChecked ->
            if (isChecked) {
                showHideFragment(fraList[0],fraList[1])
            }
        }
        rb_token_store.setOnCheckedChangeListener{ btnView, isChecked ->
            if (isChecked) {
                showHideFragment(fraList[1],fraList[0])
            }
        }
        // The initial state shows index 0 without hiding anything.
        showHideFragment(fraList[0])
    }

    /**
     * Index 0 is MyTokenFra and index 1 TokenStoreFra; the radio listeners rely on this order.
     */
    val fraList = mutableListOf<BaseFragment>()
    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, TokenMarketAct::class.java))
        }
    }
}
