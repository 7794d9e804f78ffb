/*
 * Mutable user profile record; strings start empty, sex starts at 0.
 */
package a.tlib.bean

class WXBean {
    var access_token = ""
    var city = ""
    var country = ""
    var headimgurl = ""
    var language = ""
    var nickname = ""
    var openid = ""
    var province = ""
    var sex = 0
    var unionid = ""
}
