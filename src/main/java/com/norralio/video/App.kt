package com.norralio.video

import a.tlib.LibApp
import com.norralio.video.biz.AppBiz

/**
 * The app's Application: on launches after the user has agreed to the terms, the SDKs start with
 * the app (WelcomeAct starts them on the launch where the user agrees).
 */
class App : LibApp() {
    override fun onCreate() {
        super.onCreate()
        if (!AppBiz.isFirstAgreement) {
            AppBiz.initAllSdk()
        }
    }
}
