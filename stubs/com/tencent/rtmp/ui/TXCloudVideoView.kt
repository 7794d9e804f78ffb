/*
 * Stand-in for LiteAV's TXCloudVideoView: the view a player renders into. The stand-in player
 * draws nothing, so it is a plain FrameLayout.
 */
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    constructor(context: Context) : this(context, null)

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}
}
