/*
 * Implements all four Animator.AnimatorListener callbacks as no-ops, letting a subclass override
 * just the events it actually handles.
 */
package a.tlib.utils.abs

import android.animation.Animator

abstract class AnimatorLis : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}
