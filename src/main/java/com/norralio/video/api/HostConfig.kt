package com.norralio.video.api

import a.tlib.LibApp
import a.tlib.utils.gson.GsonUtil
import android.content.Context
import android.content.SharedPreferences
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.Interceptors

/**
 * The backend host of each environment: 0 production, 1 test, 2 pre-release. A host is the system
 * property `norralio.api.url.production`, `.test` or `.prerelease`, else `norralio.api.url`; the start
 * command and the tests point it at the replacement server (stubs/server).
 */
object HostConfig {
    private val names = arrayOf("production", "test", "prerelease")
    private val retrofits = HashMap<String, Retrofit>()

    // The Application's preferences keep the chosen environment across launches.
    private val prefs: SharedPreferences
        get() = LibApp.app.getSharedPreferences("host_config", Context.MODE_PRIVATE)

    val environmentSP: Int get() = prefs.getInt("environment", 0)

    val isTestEnvironment: Boolean get() = environmentSP == 1

    fun setEnvironment(environment: Int) {
        prefs.edit().putInt("environment", environment).apply()
    }

    val baseUrl: String
        get() = System.getProperty("norralio.api.url." + names[environmentSP]) ?: System.getProperty("norralio.api.url")
            ?: error("No backend host: set the system property norralio.api.url")

    /** A service on the current environment's host, so a change of environment reaches the next call. */
    inline fun <reified T> service(): T = retrofit().create(T::class.java)

    @Synchronized
    fun retrofit(): Retrofit = retrofits.getOrPut(baseUrl) {
        Retrofit.Builder().baseUrl(baseUrl).client(Interceptors.client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }
}
