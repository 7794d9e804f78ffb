/*
 * Stand-in for Pangle's TTAdConstant: the constants the app passes.
 */
package com.bytedance.sdk.openadsdk

object TTAdConstant {
    const val VERTICAL = 1

    enum class RitScenes { CUSTOMIZE_SCENES }
}
