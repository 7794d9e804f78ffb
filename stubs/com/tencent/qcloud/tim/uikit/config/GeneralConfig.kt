/*
 * Stand-in for TUIKit's GeneralConfig: general UI settings (defaults only).
 */
package com.tencent.qcloud.tim.uikit.config

class GeneralConfig
