/*
 * Hosts the app's four bottom tabs as child fragments and switches between them. initView shows
 * the video page, wires each bottom button and starts watching the unread-message count. The
 * market, message and mine tabs first send a user who isn't logged in to the login screen instead
 * of switching. select updates the selected states and tells listeners on VIDEO_PLAY_STATUS
 * whether the video page is active. It then shows the new fragment, hides the one recorded in
 * tempPosition, and lets the parent pager scroll only on the video tab.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import cn.jpush.android.api.JPushInterface
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.message.fra.MessageFra
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.user.fra.MarketFra
import com.norralio.video.ui.user.fra.MineFra
import com.norralio.video.ui.video.act.EditShortVideoAct
import com.norralio.video.widget.MainViewPager
import kotlinx.android.synthetic.main.fra_home.*

/**
 * 首页Fra
 */
class HomeFra : BaseFragment() {

    override var layoutId = R.layout.fra_home

    private val allVideoFra = AllVideoFra.newInstance()
    private val marketFra = MarketFra.newInstance()
    private val messageFra = MessageFra.newInstance()
    private val mineFra = MineFra.newInstance()
    // Index order here is the tab number used by select and the buttons: 0 video, 1 market, 2
    // message, 3 mine; the casts in select depend on this order.
    private val fraList = mutableListOf<BaseFragment>(allVideoFra, marketFra, messageFra, mineFra)

    // Tab shown before the current switch, so select knows which fragment to hide.
    private var tempPosition = 0

    companion object {
        /**
         * Lives in the companion, so it is shared by every HomeFra instance and readable outside
         * this class.
         */
        var currentPosition = 0

        @JvmStatic
        fun newInstance(): HomeFra {
            return HomeFra()
        }
    }

    override fun initView() {
        // Only the video page is passed, matching the selected video button and the
        // currentPosition of 0 set below.
        showHideFragment(childFragmentManager, fraList[0])

        // 底部按钮点击
        ll_video.isSelected = true
        currentPosition = 0

        ll_video.setSingClick { if (currentPosition != 0) select(0) }
        ll_market.setSingClick {
            if (UserBiz.notLogin) OneLoginBiz.start(act)
            else if (currentPosition != 1) select(1)
        }
        // The release button never changes tab: it opens login, identity authentication or the
        // short-video editor, depending on the user's state.
        ll_release_video.setSingClick {
            if (UserBiz.notLogin) OneLoginBiz.start(act)
            else if (!UserBiz.isAuth) AuthenticationAct.start(act)
            else EditShortVideoAct.start(act)
        }
        ll_message.setSingClick {
            if (UserBiz.notLogin) OneLoginBiz.start(act)
            else if (currentPosition != 2) select(2)
        }
        ll_mine.setSingClick {
            if (UserBiz.notLogin) OneLoginBiz.start(act)
            else if (currentPosition != 3) select(3)
        }

        // 加载消息数量
        loadMsgCount()
    }

    // 底部按钮点击切换
    private fun select(position: Int) {
        currentPosition = position
        if (position == 0) { // 视频
            ll_video.isSelected = true
            ll_market.isSelected = false
            ll_message.isSelected = false
            ll_mine.isSelected = false

            // 0 is posted only when the video tab is selected; every other tab posts 1.
            LiveEventBus.get<Int>("VIDEO_PLAY_STATUS").post(0)

            showHideFragment(childFragmentManager, fraList[currentPosition], fraList[tempPosition])

        } else if (position == 1) { // 市场
            ll_video.isSelected = false
            ll_market.isSelected = true
            ll_message.isSelected = false
            ll_mine.isSelected = false

            LiveEventBus.get<Int>("VIDEO_PLAY_STATUS").post(1)

            showHideFragment(childFragmentManager, fraList[currentPosition], fraList[tempPosition])

        } else if (position == 2) { // 消息
            ll_video.isSelected = false
            ll_market.isSelected = false
            ll_message.isSelected = true
            ll_mine.isSelected = false

            LiveEventBus.get<Int>("VIDEO_PLAY_STATUS").post(1)

            showHideFragment(childFragmentManager, fraList[currentPosition], fraList[tempPosition])

            (fraList[currentPosition] as MessageFra).loadMsgCount()

        } else if (position == 3) { // 我的
            ll_video.isSelected = false
            ll_market.isSelected = false
            ll_message.isSelected = false
            ll_mine.isSelected = true

            LiveEventBus.get<Int>("VIDEO_PLAY_STATUS").post(1)

            showHideFragment(childFragmentManager, fraList[currentPosition], fraList[tempPosition])

            (fraList[currentPosition] as MineFra).loadData()
        }

        // Example: moving from tab 0 to tab 3 shows fraList[3], hides fraList[0], then stores 3
        // here for the next switch.
        tempPosition = position

        // 只有视频页允许 viewPager 滑动
        (act as MainActivity).findViewById<MainViewPager>(R.id.vp).setScroll(currentPosition == 0)

    }

    /**
     * 消息数量
     */
    private fun loadMsgCount() {
        LiveEventBus.get("msg_count", Int::class.java).observe(this, {
            // The dot is hidden for zero or negative counts; the observer is bound to this
            // fragment's lifecycle.
            view_msg.gone(it <= 0)

            // 设置角标
            JPushInterface.setBadgeNumber(context, it)
        })
    }

}
