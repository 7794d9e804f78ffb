/*
 * Holds one short-video feed entry as mutable, Java-serializable fields with defaults, so an empty
 * entry can be built and then filled in. An entry may instead wrap an ad, and it can hold a player
 * that is kept out of serialization.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tencent.rtmp.TXVodPlayer
import java.io.Serializable

class ShortVideoBean():Serializable,IRVListBean {
    var lat = ""
    var lng = ""
    var city = ""
    var province = ""
    var is_secret = ""
    var product_des: Any = ""
    var forward_ghost = ""
    var like_ghost = ""
    var view_ghost = ""
    var is_blacklisted = ""
    var is_delete = ""
    var comment_num = 0
    var forward_num = 0
    var list: MutableList<ShortVideoBean> = arrayListOf()
    var like_num = 0
    var machine_result = ""
    var machine_result_info = ""
    var pos = 0
    var source = ""
    var head_img = ""
    var nickname: String = ""
        get() = user?.nick_name.toString()
    var tag_name = ""
    var is_anchor = false
    var is_show =""
    var user: UserBean?=UserBean()
    var tencent_video_id = ""
    var sort = ""
    var cover_gif = ""
    var img: Any = ""
    var is_top = 0
    var man_result = ""
    var man_result_info = ""
    var length = ""
    var cover_url = ""
    var img_length = ""
    var created_at = ""
    var is_like = false
    var man_check_time = ""
    var showDel: Boolean=false
    var status = ""
    var type = ""
    var title = ""
    var id = ""
    var is_follow = false
    var user_id = ""
    var tag_names = ""
    var play_url = ""
    var isBegin = false
    var isSelf = false
    var ad: TTNativeExpressAd?=null
    var hasPlayEnd=false
    var watch = ShortVideoWatch()
    /**
     * The width and height default to a 1080 by 1920 portrait frame until they are set.
     */
    var videoWidth = 1080
    var videoHeight = 1920
    @Transient var vodPlayer: TXVodPlayer? = null

    /**
     * Builds an entry around an ad and leaves every other field at its default.
     */
    constructor(ad: TTNativeExpressAd?) : this() {
        this.ad = ad
    }
}
