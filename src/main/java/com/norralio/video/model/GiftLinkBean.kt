package com.norralio.video.model

/**
 * The two agreement pages shown under the recharge packages.
 */
class GiftLinkBean {
    var one: String? = null
    var two: String? = null
}
