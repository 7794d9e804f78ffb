/*
 * Stand-in for EasyFloat's app floats: a layout shown over all activities through the
 * WindowManager (an overlay window, as the real library's app floats), kept by tag until it is
 * dismissed.
 */
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.interfaces.OnInvokeView

object EasyFloat {

    private val floats = mutableMapOf<String, View>()

    @JvmStatic
    fun with(context: Context) = Builder(context.applicationContext)

    /** Removes the float shown with this tag, if any; one whose window is already gone is only forgotten. */
    @JvmStatic
    fun dismissAppFloat(tag: String) {
        floats.remove(tag)?.let {
            try {
                windowManager(it.context).removeView(it)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    private fun windowManager(context: Context) =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    class Builder(private val context: Context) {
        private var tag = ""
        private var layoutId = 0
        private var invokeView: OnInvokeView? = null
        private var gravity = Gravity.START or Gravity.TOP
        private var offsetX = 0
        private var offsetY = 0

        fun setTag(tag: String) = apply { this.tag = tag }

        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        /** Shows the float; a float already shown with the same tag stays as it is. */
        fun show() {
            if (floats.containsKey(tag)) return
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            invokeView?.invoke(view)
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = gravity
            params.x = offsetX
            params.y = offsetY
            windowManager(context).addView(view, params)
            floats[tag] = view
        }
    }
}
