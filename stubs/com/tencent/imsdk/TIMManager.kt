/*
 * Stand-in for Tencent IM's TIMManager (v4 API). The IM cloud is not rebuilt: it keeps the user
 * that the TUIKit stand-in logged in and the offline push settings.
 */
package com.tencent.imsdk

class TIMManager private constructor() {

    /** Set by the TUIKit stand-in's login; null when no user is logged in. */
    var loginUser: String? = null

    var pushSettings: TIMOfflinePushSettings? = null
        private set

    fun setOfflinePushSettings(settings: TIMOfflinePushSettings) {
        pushSettings = settings
    }

    companion object {
        private val instance = TIMManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
