package com.norralio.video.biz

import a.tlib.LibApp
import a.tlib.utils.AppUtil
import a.tlib.utils.SPUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.norralio.video.api.newApi
import com.norralio.video.ui.main.UpdateDia

/**
 * App-wide state and start-up work: the consent and red-bag flags and the search history are kept
 * across launches; the SDKs start only after the user has agreed to the terms.
 */
object AppBiz {
    var isFirstAgreement by SPUtil("", true)
    var isFirstOpenRed by SPUtil("", true)
    var searchHistoryList by SPUtil("", "")
    var searchContent = ""

    @JvmStatic
    fun initAllSdk() {
        IMBiz.initTxImUI(LibApp.app)
        IMBiz.setOfflinePushSettings()
        QiYuHelper.initQiyu(LibApp.app)
    }

    /**
     * Asks the backend for the newest version and offers it when it is newer than this app; a
     * manual check with nothing newer says so.
     */
    @JvmStatic
    fun checkVersion(act: Activity, manual: Boolean) {
        newApi.checkVersion().bindMain(act as FragmentActivity).normalSub({
            val bean = it.data
            if (bean != null && isNewer(bean.version, AppUtil.getVersionName())) {
                UpdateDia.newInstance(bean).show(act.supportFragmentManager).update = {
                    act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.download_url)))
                }
            } else if (manual) {
                ToastUtil.normal("已是最新版本")
            }
        })
    }

    private fun isNewer(version: String, current: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }
}
