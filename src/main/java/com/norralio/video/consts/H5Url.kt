package com.norralio.video.consts

import com.norralio.video.api.HostConfig

/**
 * The H5 pages, served by the backend of the current environment. Pages of the user's own data
 * carry NeedToken, so CommonWebActivity adds the login token to them.
 */
object H5Url {
    private val h5 get() = HostConfig.baseUrl + "h5/"

    val USER_AGREEMENT get() = h5 + "agreement/user"
    val USER_PRIVACY get() = h5 + "agreement/privacy"
    val REGISTRATION_AGREEMENT get() = h5 + "agreement/registration"
    val ABOUT_ME get() = h5 + "about"
    val REPORT_URL get() = h5 + "report?NeedToken=1"
    val RULES get() = h5 + "rules"
    val EXCHANGE get() = h5 + "exchange?NeedToken=1"
    val GOLD_REWARD get() = h5 + "gold/reward?NeedToken=1"
    val BRAND_MARKET get() = h5 + "brand/market?NeedToken=1"
    val MALL get() = h5 + "mall?NeedToken=1"
    val ORDER_STATUS get() = h5 + "order/status"
}
