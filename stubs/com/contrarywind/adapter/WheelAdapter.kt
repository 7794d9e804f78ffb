/*
 * Stand-in for Android-PickerView's WheelAdapter: the items a WheelView shows.
 */
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T
}
