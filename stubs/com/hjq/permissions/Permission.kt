/*
 * Stand-in for XXPermissions' Permission constants: the Android permission names the app asks for.
 */
package com.hjq.permissions

object Permission {
    const val READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
    const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    const val CAMERA = "android.permission.CAMERA"
}
