/*
 * Stand-in for ShanYan's OpenLoginAuthListener: whether the auth page opened (1000) or not.
 */
package com.chuanglan.shanyan_sdk.listener

fun interface OpenLoginAuthListener {
    fun getOpenLoginAuthStatus(code: Int, result: String?)
}
