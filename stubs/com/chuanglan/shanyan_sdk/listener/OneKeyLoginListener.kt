/*
 * Stand-in for ShanYan's OneKeyLoginListener: the login result, 1000 with a JSON token or another
 * code.
 */
package com.chuanglan.shanyan_sdk.listener

fun interface OneKeyLoginListener {
    fun getOneKeyLoginStatus(code: Int, result: String?)
}
