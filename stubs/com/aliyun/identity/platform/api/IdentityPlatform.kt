/*
 * Stand-in for Aliyun's face verification (identity platform). The meta info is built from this
 * device; faceVerify runs no camera check and answers code 1000 (passed) unless a test has set
 * another resultCode.
 */
package com.aliyun.identity.platform.api

import android.content.Context
import android.os.Build
import org.json.JSONObject

class IdentityPlatform private constructor() {

    /** The code faceVerify answers with. */
    var resultCode = 1000

    fun install(context: Context) {}

    fun faceVerify(certifyId: String, extParams: Map<String, String>?, callback: IdentityCallback) {
        callback.response(IdentityResponse(resultCode))
    }

    companion object {
        private val instance = IdentityPlatform()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getMetaInfo(context: Context): String = JSONObject()
            .put("deviceType", "android")
            .put("deviceModel", Build.MODEL)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("appName", context.packageName)
            .put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
            .toString()
    }
}

class IdentityResponse(val code: Int)

fun interface IdentityCallback {
    fun response(response: IdentityResponse?): Boolean
}
