/*
 * Stand-in for QiYu's YSFOptions: the SDK options, one shared DEFAULT instance.
 */
package com.qiyukf.unicorn.api

class YSFOptions {
    var statusBarNotificationConfig: StatusBarNotificationConfig? = null
    var onBotEventListener: OnBotEventListener? = null
    var uiCustomization: UICustomization? = null

    companion object {
        @JvmField
        val DEFAULT = YSFOptions()
    }
}
