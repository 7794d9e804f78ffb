/*
 * Turns taps on this layout into two callbacks through a GestureDetector. A single tap calls the
 * pause listener; a double tap calls the like listener. A listener that was never set does
 * nothing.
 */
package com.norralio.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The video's tap area: a single tap pauses or resumes, a double tap likes.
 */
class LoveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var loveLis: (() -> Unit)? = null
    private var pauseLis: (() -> Unit)? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event keeps the detector receiving the rest of the gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        // Confirmed single taps wait until a double tap is ruled out, so a double tap never also
        // pauses.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            pauseLis?.invoke()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            loveLis?.invoke()
            return true
        }
    })

    fun setLoveLis(lis: () -> Unit) {
        loveLis = lis
    }

    fun setPauseLis(lis: () -> Unit) {
        pauseLis = lis
    }

    /**
     * Every touch goes to the detector, and its result decides whether the event counts as
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
