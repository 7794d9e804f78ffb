package com.norralio.video.model

/**
 * The signed parameters of an Alipay authorization request.
 */
class AliAuthBean {
    var apiname = ""
    var method = ""
    var app_id = ""
    var app_name = ""
    var biz_type = ""
    var pid = ""
    var product_id = ""
    var scope = ""
    var target_id = ""
    var auth_type = ""
    var sign_type = ""
    var sign = ""
}
