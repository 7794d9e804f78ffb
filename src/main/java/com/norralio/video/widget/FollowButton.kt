package com.norralio.video.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The follow button on a video: start() shows it followed at once, reset() shows it unfollowed.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        reset()
    }

    fun start() {
        text = "已关注"
        isSelected = true
    }

    fun reset() {
        text = "+关注"
        isSelected = false
        visibility = VISIBLE
    }
}
