/*
 * Stand-in for XXPermissions (old OnPermission API). It answers from the permissions the host has
 * already granted: the granted ones go to hasPermission (all = none denied), the denied ones to
 * noPermission. It shows no system prompt.
 */
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class XXPermissions private constructor(private val context: Context) {

    private val permissions = mutableListOf<String>()

    fun permission(permission: String): XXPermissions {
        permissions.add(permission)
        return this
    }

    fun request(callback: OnPermission) {
        val (granted, denied) = permissions.partition {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted.isNotEmpty()) callback.hasPermission(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) callback.noPermission(denied.toMutableList(), false)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = XXPermissions(context)
    }
}
