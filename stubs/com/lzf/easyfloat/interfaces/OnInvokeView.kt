/*
 * Stand-in for EasyFloat's OnInvokeView: called with the float's root view once it is inflated.
 */
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}
