/*
 * Stand-in for ShanYan's ShanYanCustomInterface: told of a tap on a custom view of the auth page.
 */
package com.chuanglan.shanyan_sdk.listener

import android.content.Context
import android.view.View

fun interface ShanYanCustomInterface {
    fun onClick(context: Context, view: View)
}
