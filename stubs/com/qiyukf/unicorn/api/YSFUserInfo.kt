/*
 * Stand-in for QiYu's YSFUserInfo: the user shown to the service staff (data is a JSON array).
 */
package com.qiyukf.unicorn.api

class YSFUserInfo {
    var userId: String? = null
    var data: String? = null
}
