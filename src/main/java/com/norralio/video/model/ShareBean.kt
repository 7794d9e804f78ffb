/*
 * Carries what one share needs, such as title, links, images and a mini-program target, plus which
 * share methods are offered.
 */
package com.norralio.video.model

import java.io.Serializable

class ShareBean : Serializable {
    var title=""          //标题
    var sub_title=""      //副标题
    var content=""      //内容
    var web_url=""
    var cover_img=""      //封面图
    var logo=""
    var qrcode_url=""
    var nick_name=""

    var mini_app_id=""
    var mini_app_path=""

    //可选分享方式
    var share_type= ShareType()

}
