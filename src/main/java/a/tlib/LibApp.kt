package a.tlib

import a.tlib.utils.ActStackManager
import android.app.Application

/**
 * The library's Application: keeps the instance in [app] and feeds [ActStackManager].
 */
open class LibApp : Application() {

    companion object {
        lateinit var app: Application
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(ActStackManager)
    }
}
