package a.tlib

import android.app.Application

/**
 * The Application of the base library: [app] is the Context that library code reaches for.
 */
open class LibApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: Application
    }
}
