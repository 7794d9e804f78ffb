/*
 * Stand-in for TUIKit's TUIKitConfigs: the IM SDK, face and general settings given to init.
 */
package com.tencent.qcloud.tim.uikit.config

import com.tencent.imsdk.TIMSdkConfig

class TUIKitConfigs {
    var sdkConfig: TIMSdkConfig? = null
    var customFaceConfig: CustomFaceConfig? = null
    var generalConfig: GeneralConfig? = null
}
