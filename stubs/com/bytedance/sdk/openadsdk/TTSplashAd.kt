/*
 * Stand-in for Pangle's TTSplashAd: a placeholder splash view with a skip button. Once on screen
 * it reports the show, and after a 3 s countdown the time-over; tapping it reports a click and the
 * skip button a skip.
 */
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class TTSplashAd internal constructor(context: Context) {

    private var listener: AdInteractionListener? = null
    private val timeOver = Runnable { listener?.onAdTimeOver() }

    val splashView: View = FrameLayout(context).apply {
        setBackgroundColor(0xFF303030.toInt())
        setOnClickListener { listener?.onAdClicked(it, 0) }
        addView(TextView(context).apply {
            text = "跳过"
            setTextColor(Color.WHITE)
            setPadding(32, 16, 32, 16)
            setOnClickListener {
                removeCallbacks(timeOver)
                listener?.onAdSkip()
            }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.post { listener?.onAdShow(v, 0) }
                v.postDelayed(timeOver, 3000)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.removeCallbacks(timeOver)
            }
        })
    }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)

        fun onAdShow(view: View, type: Int)

        fun onAdSkip()

        fun onAdTimeOver()
    }
}
