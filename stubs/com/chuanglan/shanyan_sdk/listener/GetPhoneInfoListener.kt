/*
 * Stand-in for ShanYan's GetPhoneInfoListener: the answer to the phone-number prefetch.
 */
package com.chuanglan.shanyan_sdk.listener

fun interface GetPhoneInfoListener {
    fun getPhoneInfoStatus(code: Int, result: String?)
}
