/*
 * Stand-in for TUIKit's CustomFaceConfig: custom emoji groups (none).
 */
package com.tencent.qcloud.tim.uikit.config

class CustomFaceConfig
