/*
 * Stand-in for QiYu's ConsultSource: where a consultation comes from, with an optional product
 * card and staff group.
 */
package com.qiyukf.unicorn.api

class ConsultSource(val uri: String, val title: String, val custom: String) {
    var productDetail: ProductDetail? = null
    var groupId = 0L
    var isSendProductonRobot = false
}
