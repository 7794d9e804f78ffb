/*
 * Gives every Animation.AnimationListener callback an empty body, so subclasses override only the
 * events they need.
 */
package a.tlib.utils.abs

import android.view.animation.Animation

open abstract class AnimationLis : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
