/*
 * Stand-in for LiteAV's TXVodPlayer. It decodes and draws nothing, but reports to its listener, on
 * the main thread, what a player reports for a 15 s, 720x1280 video: PREPARED once startPlay has
 * loaded the URL; on first playing RCV_FIRST_I_FRAME, PLAY_BEGIN and the video size; then PROGRESS
 * every 500 ms (and the size every 2 s) while playing; at the end it starts over when looping,
 * otherwise it reports PLAY_END. Without autoPlay it waits for resume().
 */
package com.tencent.rtmp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tencent.rtmp.ui.TXCloudVideoView

class TXVodPlayer(context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITXVodPlayListener? = null
    private var autoPlay = true
    private var prepared = false
    private var begun = false
    private var wantPlay = false
    private var playing = false
    private var progressMs = 0

    var isLoop = false

    val isPlaying: Boolean get() = playing

    fun setPlayerView(view: TXCloudVideoView?) {}

    fun setRenderMode(mode: Int) {}

    fun setConfig(config: TXVodPlayConfig) {}

    fun setVodListener(listener: ITXVodPlayListener?) {
        this.listener = listener
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    /** Returns 0, or -1 for an empty URL. */
    fun startPlay(url: String?): Int {
        if (url.isNullOrEmpty()) return -1
        stopPlay(true)
        wantPlay = autoPlay
        handler.post(prepare)
        return 0
    }

    fun pause() {
        wantPlay = false
        playing = false
        handler.removeCallbacks(tick)
    }

    fun resume() {
        wantPlay = true
        if (prepared && !playing) play()
    }

    /** time in seconds. */
    fun seek(time: Int) {
        progressMs = (time * 1000).coerceIn(0, DURATION_MS)
    }

    fun stopPlay(clearLastFrame: Boolean): Int {
        handler.removeCallbacks(prepare)
        handler.removeCallbacks(tick)
        prepared = false
        begun = false
        wantPlay = false
        playing = false
        progressMs = 0
        return 0
    }

    private val prepare = Runnable {
        prepared = true
        event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED)
        if (wantPlay && !playing) play()
    }

    private val tick = object : Runnable {
        override fun run() {
            progressMs += INTERVAL_MS
            if (progressMs >= DURATION_MS) {
                progressMs = 0
                if (!isLoop) {
                    playing = false
                    event(TXLiveConstants.PLAY_EVT_PLAY_END)
                    return
                }
            }
            event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, Bundle().apply {
                putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, progressMs)
                putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, DURATION_MS)
            })
            if (progressMs % 2000 == 0) netStatus()
            if (playing) handler.postDelayed(this, INTERVAL_MS.toLong())
        }
    }

    private fun play() {
        playing = true
        if (!begun) {
            begun = true
            event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME)
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN)
            netStatus()
        }
        // A listener may have paused the player in answer to the events above.
        if (playing) handler.postDelayed(tick, INTERVAL_MS.toLong())
    }

    private fun event(code: Int, param: Bundle = Bundle()) {
        listener?.onPlayEvent(this, code, param)
    }

    private fun netStatus() {
        listener?.onNetStatus(this, Bundle().apply {
            putInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH, 720)
            putInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT, 1280)
        })
    }

    private companion object {
        const val DURATION_MS = 15000
        const val INTERVAL_MS = 500
    }
}
