/*
 * Settings screen that labels the app version by environment and shows the current cache size.
 * Each row gets a setSingClick handler that opens a web page, clears the cache, logs out, checks
 * the version or opens the password change screen. The screen holds no state of its own; every
 * action calls the biz and util objects directly.
 */
package com.norralio.video.ui.user.act

import a.tlib.LibApp
import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import com.norralio.video.R
import com.norralio.video.api.HostConfig
import com.norralio.video.biz.AliPayBiz
import com.norralio.video.biz.AppBiz
import com.norralio.video.biz.IMBiz
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.token.act.TokenChangePasswordAct
import kotlinx.android.synthetic.main.act_setting.*

/**
 * 设置
 */
class SettingAct : BaseActivity() {

    override val layoutId: Int get() {
        return R.layout.act_setting
    }

    override fun initView() {
        setTitle("设置", 1)
        // The environment only changes the prefix of the label; the version name comes from
        // AppUtil in both cases.
        if(HostConfig.isTestEnvironment){
            setting_versionTv.text = "测试版本 v${AppUtil.getVersionName()}"
        }else{
            setting_versionTv.text = "正式v${AppUtil.getVersionName()}"
        }

        // The size is read only once in initView, so this label changes only when the cache-clear
        // handler overwrites it.
        setting_cleanTv.text = FileUtil.formatFileSize(FileUtil.getTotalCacheSize(LibApp.app))

        //"关于我们"
        setting_aboutId.setSingClick {
            CommonWebActivity.startAct(this@SettingAct, "关于我们", H5Url.ABOUT_ME)
        }
        ll_bind.setSingClick {
        }

        ll_use_agreement.setSingClick {
            CommonWebActivity.startAct(this@SettingAct, "有播用户协议", H5Url.USER_AGREEMENT)
        }
        ll_privacy_agreement.setSingClick {
            CommonWebActivity.startAct(this@SettingAct, "隐私保护指引", H5Url.USER_PRIVACY)
        }

        //清除缓存
        setting_clearCacheId.setSingClick {
            FileUtil.clearCache()
            "清除缓存成功！".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
            // The label is set to zero directly instead of measuring the cache again after
            // FileUtil.clearCache.
            setting_cleanTv.text = "0B"
        }

        //退出登录
        tv_out.setSingClick {
            //清除账号信息
            UserBiz.cleanUserInfo()
            AliPayBiz.clearAlipayInfo()
            LiveBiz.clearVideoInfo()
            MainActivity.startClean(this)
            //退出IM
            IMBiz.logoutIM()
        }
        //版本监测
        setting_versionId.setSingClick {
            // The act field is passed here and below, while the web-page rows pass
            // this@SettingAct.
            AppBiz.checkVersion(act, true)
        }

        setting_change_password.setSingClick {
            TokenChangePasswordAct.start(act)
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, SettingAct::class.java))
        }
    }
}
