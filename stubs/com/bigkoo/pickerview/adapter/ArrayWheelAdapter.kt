/*
 * Stand-in for Android-PickerView's ArrayWheelAdapter: a WheelAdapter over a list.
 */
package com.bigkoo.pickerview.adapter

import com.contrarywind.adapter.WheelAdapter

class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount() = items.size

    override fun getItem(index: Int) = items[index]
}
