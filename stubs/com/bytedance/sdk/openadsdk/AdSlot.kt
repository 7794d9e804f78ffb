/*
 * Stand-in for Pangle's AdSlot: what an ad request asks for. Only the ad count is read here.
 */
package com.bytedance.sdk.openadsdk

class AdSlot private constructor(val adCount: Int) {

    class Builder {
        private var adCount = 1

        fun setCodeId(codeId: String) = this

        fun setImageAcceptedSize(width: Int, height: Int) = this

        fun setSupportDeepLink(support: Boolean) = this

        fun setAdCount(count: Int) = apply { adCount = count }

        fun setExpressViewAcceptedSize(width: Float, height: Float) = this

        fun setUserID(userId: String) = this

        fun setOrientation(orientation: Int) = this

        fun build() = AdSlot(adCount)
    }
}
