/*
 * Stand-in for Tencent IM's TIMSdkConfig: the SDK settings, here only the app id.
 */
package com.tencent.imsdk

class TIMSdkConfig(val sdkAppId: Int)
