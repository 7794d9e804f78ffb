/*
 * Stand-in for Android-PickerView's IPickerViewData: an item that gives its own row text.
 */
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
