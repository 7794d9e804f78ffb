/*
 * Carries the share details for a short video; each string defaults to empty, while the share_type
 * map stays null until it is set.
 */
package com.norralio.video.model

import java.io.Serializable

class ShortVideoShareBean :Serializable{
    var author_nick_name = ""
    var share_type: Map<String, String>? = null
    var author_head_img = ""
    var nick_name = ""
    var mini_app_id = ""
    var mini_app_path = ""
    var title = ""
    var sub_title = ""
    var cover_img = ""
    var web_url = ""
    var content = ""
    var qrcode_url = ""


}
