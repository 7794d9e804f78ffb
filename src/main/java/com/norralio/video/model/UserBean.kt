/*
 * Mutable data holder for one user's profile, account and counter values, defaulting to empty
 * strings, zero or false; one computed member maps the sex code to a label.
 */
package com.norralio.video.model

import java.io.Serializable

class UserBean : Serializable,((UserBean)->Unit){
    var age = ""
    var headimgurl = ""
    var birthday = ""
    var constellation = ""
    var province = ""
    var province_name = ""
    var city = ""
    var city_name = ""
    var district = ""
    var district_name = ""
    var nickname = ""
    var star_id = ""
    var rank_id = ""
    var is_memeber = ""
    var member_time = ""
    var gold = ""
    var base_liveness = ""
    var extra_liveness = ""
    var alipay_bind_id = ""
    var alipay_nick_name = ""
    var phone = ""
    var id_number = ""
    var id_name = ""
    var star_title = ""

    /**
     * Similar-looking names such as headimg, headImage and headimgurl are separate fields; nothing
     * here copies one into another.
     */
    var user_id = ""
    var user_name = ""
    var headimg = ""
    var name = ""
    var nick_name = ""
    var username = ""
    var headImage = ""
    var token = ""
    var mobile_phone = ""
    var is_follow = 0
    var sex = 0
    var video_num = ""
    var fans_num = ""
    var follow_num = ""
    var like_num = ""
    var owner_videos_num = ""
    var is_auth = false
    var auth_tips = ""
    var tbb_code = ""
    var fast_code = ""
    var is_first_login = "0"
    var rank_name = ""
    var mobile = ""
    var description = ""
    var is_parent = 0
    var review_num = ""//录像总数
    var secret_num = ""//私密录像

    //男or女
    var sexText : String
        get() {
            // sex 1 gives 男, 2 gives 女, and any other value, including the default 0, gives 保密.
            return if (sex == 1)
                "男"
            else if (sex == 2)
                "女"
            else
                "保密"
        }
        /**
         * The setter is private with an empty body, so the label always follows sex.
         */
        private set(value) {}

    override fun invoke(p1: UserBean) {
        TODO("Not yet implemented")
    }

}
