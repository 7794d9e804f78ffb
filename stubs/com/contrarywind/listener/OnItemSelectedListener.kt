/*
 * Stand-in for Android-PickerView's OnItemSelectedListener: told the index a wheel settles on.
 */
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
