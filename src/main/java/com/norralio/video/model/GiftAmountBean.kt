package com.norralio.video.model

/**
 * The recharge packages and their agreement links.
 */
class GiftAmountBean {
    var list: MutableList<Amount> = mutableListOf()
    var link: GiftLinkBean? = null

    class Amount {
        var id = ""
        var diamond = ""
        var money = ""
    }
}
