/*
 * Hosts the main two-page ViewPager, with HomeFra at index 0 and MineOtherFra at index 1, and runs
 * the app's startup work from initView: the version check, the red-bag dialog, the bus observers,
 * loading user info, the debug float, the day-active report and the IM login. Page changes post a
 * status on "VIDEO_PLAY_STATUS" and reload the second page. The float tagged "tag2" is created in
 * initDebugFloat and dismissed in onDestroy and in startClean. Back presses first return to page
 * 0, then need a second press within 2 seconds to finish.
 */
package com.norralio.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.CODE_TOKEN_INVALID
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.startAct
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.api.newApi
import com.norralio.video.biz.AppBiz
import com.norralio.video.biz.IMBiz
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.dialog.NewUserRedBagDia
import com.norralio.video.ui.user.fra.MineOtherFra
import com.norralio.video.ui.video.fra.HomeFra
import kotlinx.android.synthetic.main.activity_main.*

/*
 * 首页
 */
class MainActivity : BaseActivity() {

    override val layoutId = R.layout.activity_main

    companion object {
        /**
         * Lives in the companion, so it is shared by every MainActivity instance and is only
         * written by onPageSelected.
         */
        var currentPosition = 0

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MainActivity::class.java))
        }

        @JvmStatic
        fun startClean(act: Activity) {
            // Removes the current float before the task is cleared, so the new instance's
            // initDebugFloat adds its own.
            EasyFloat.dismissAppFloat("tag2")
            val intent =
                IntentUtil.createIntent(act, MainActivity::class.java).apply {
                    //消除这个界面 并且退出之前的
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            act.startAct(intent)
        }
    }


    // Starts at 0, so the first back press is always more than 2000 ms after it.
    var firstBackTime = 0L
    val homeFra = HomeFra.newInstance()
    val mineOtherFra = MineOtherFra.newInstance()
    // The list order fixes the page indices (0 is home, 1 is mineOtherFra), which onPageSelected
    // and onBackPressed depend on.
    val fraList = mutableListOf<BaseFragment>(homeFra, mineOtherFra)

    override fun initView() {
        setTitle("")

        //检测升级
        AppBiz.checkVersion(this, false)
        showRedBag()

        vp.setScroll(true)
        vp.adapter = FragmentPageAdapter(supportFragmentManager, fraList)
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // Page 0 posts 0 and any other page posts 1 to the "VIDEO_PLAY_STATUS" observers.
                if (position == 0) {
                    LiveEventBus.get<Any?>("VIDEO_PLAY_STATUS").post(0)
                } else {
                    LiveEventBus.get<Any?>("VIDEO_PLAY_STATUS").post(1)
                    // Reloads only once the fragment is attached; the user id comes from
                    // LiveBiz.cacheVideoBean and is null when nothing is cached.
                    if (mineOtherFra.isAdded) {
                        mineOtherFra.loadData(LiveBiz.cacheVideoBean?.user_id)
                    }
                }
            }
        })
        // Pre-fetches phone info for one-key login only for logged-out users; the result is only
        // logged.
        if (UserBiz.notLogin) {
            OneKeyLoginManager.getInstance().getPhoneInfo { i, s -> YLog.d("预取号code=$i" + "result=$s") }
        }
        initBus()
        loadUserInfo()
        initDebugFloat()
        // Every "day_active" event schedules one more delayed write.
        LiveEventBus.get<Any?>("day_active").observe(this) {
            writeDayActive()
        }
        writeDayActive()

        // Once the IM login callback runs, the launch intent is passed through onNewIntent again.
        IMBiz.loginIM(this, false) {
            onNewIntent(intent)
        }
    }

    private fun showRedBag() {
        // Both flags are cleared before showing, so at most one red-bag dialog appears per launch
        // and isFirstOpenRed takes precedence.
        if (AppBiz.isFirstOpenRed) {
            AppBiz.isFirstOpenRed = false
            NewUserRedBagDia.newInstance().show(supportFragmentManager)
        } else {
            if (UserBiz.isNewUser) {
                UserBiz.isNewUser = false
                NewUserRedBagDia.newInstance().show(supportFragmentManager)
            }
        }
    }

    private fun loadUserInfo() {
        if (UserBiz.isLogin) {
            // Holds the mineInfo result until the second request copies id_name and id_number into
            // it; the merged bean is saved only when getUserInfo returns data.
            var tempUserBean: UserBean? = null
            liveApi.mineInfo(UserBiz.userId).bindMain(this).normalSub(
                {
                    it.data?.let {
                        tempUserBean = it
                        newApi.getUserInfo().bindMain(this).normalSub({ backData ->
                            backData.data?.let { userInfo ->
                                tempUserBean?.id_name = userInfo.id_name
                                tempUserBean?.id_number = userInfo.id_number
                                UserBiz.saveUserMineInfo(tempUserBean!!)
                            }
                            // Runs even when data is null, in which case null is posted as the
                            // auth state.
                            LiveEventBus.get<Any?>("load_watch_progress").post(backData.data?.is_auth)
                        })
                    }
                }
            )
        }
    }

    private fun initBus() {
        // The invalid-token code, turned into a string, is the bus key; each event opens one-key
        // login over the top activity.
        LiveEventBus.get<Any?>(CODE_TOKEN_INVALID.toString()).observe(this) {
            OneLoginBiz.start(ActStackManager.getTopActivity() as FragmentActivity)
        }
    }

    private fun requestPermissions() {
        XXPermissions.with(this)
            .permission(Permission.READ_PHONE_STATE)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.ACCESS_COARSE_LOCATION)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .permission(Permission.CAMERA)
            .request(object : OnPermission {

                // After the request returns grants, logged-out users get the same phone-info
                // pre-fetch as in initView.
                override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                    if (UserBiz.notLogin) {
                        OneKeyLoginManager.getInstance()
                            .getPhoneInfo { i, s -> YLog.d("预取号code=$i" + "result=$s") }
                    }
                }

                override fun noPermission(denied: MutableList<String>, never: Boolean) {
                }
            })
    }


    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: with firstBackTime 0 on page 0, a press at t=10000 shows the toast and stores
        // 10000, and a press at t=11500 (1500 ms later) finishes; on page 1, the press only
        // switches to page 0 without touching firstBackTime.
        if (currentTime - firstBackTime > 2000) {
            if (vp.currentItem == 1) {
                vp.currentItem = 0
            } else {
                ToastUtil.normal("再按一次退出")
                firstBackTime = currentTime
            }
        } else {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EasyFloat.dismissAppFloat("tag2")
    }

    private fun writeDayActive() {
        if (UserBiz.isLogin) {
            // Waits 30 seconds before reporting; logged-out users send nothing.
            Handler().postDelayed(
                {
                    newApi.writeDayActive().bindMain(this@MainActivity)
                        .normalSub({})
                }, 30000
            )
        }
    }

    private fun initDebugFloat() {
        // The debug float over every screen: a tap opens DebugDia.
        EasyFloat.with(this).setTag("tag2").setLayout(R.layout.float_debug, DebugFloatInvokeView())
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL, 0, 200).show()
    }
}
