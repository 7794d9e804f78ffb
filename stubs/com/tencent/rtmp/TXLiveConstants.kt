/*
 * Stand-in for LiteAV's TXLiveConstants: the render modes, play events and bundle keys the app
 * uses.
 */
package com.tencent.rtmp

object TXLiveConstants {
    const val RENDER_MODE_FULL_FILL_SCREEN = 0
    const val RENDER_MODE_ADJUST_RESOLUTION = 1

    const val PLAY_EVT_RCV_FIRST_I_FRAME = 2003
    const val PLAY_EVT_PLAY_BEGIN = 2004
    const val PLAY_EVT_PLAY_PROGRESS = 2005
    const val PLAY_EVT_PLAY_END = 2006
    const val PLAY_EVT_VOD_PLAY_PREPARED = 2013

    const val EVT_PLAY_PROGRESS_MS = "EVT_PLAY_PROGRESS_MS"
    const val EVT_PLAY_DURATION_MS = "EVT_PLAY_DURATION_MS"
    const val NET_STATUS_VIDEO_WIDTH = "VIDEO_WIDTH"
    const val NET_STATUS_VIDEO_HEIGHT = "VIDEO_HEIGHT"
}
