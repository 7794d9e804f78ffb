package com.norralio.video.consts

/**
 * Keys of the SDKs the app uses.
 */
object SDKKeyConfig {
    /** The Tencent IM app id, also the key of the userSig that the backend issues. */
    const val TX_SDK_APP_ID = 1400000001
}
