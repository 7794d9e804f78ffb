/*
 * Holds content, sign and a file name with an expiry flag, plus a nested GoShopLive that starts as
 * not live.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

class SingleBean:IRVListBean {
    var content = ""
    var sign = ""
    var is_expired = false
    var file_name = ""
    var go_shop_live = GoShopLive()
    class GoShopLive{
        var is_live=false
        var live_id = ""
    }
}
