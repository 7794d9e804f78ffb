/*
 * Stand-in for LiteAV's TXUGCRecord (the short-video recorder). There is no camera: the preview stays
 * blank, a recording reports its progress every 100 ms as the clock runs, and stopping it hands back
 * a short video file in the app's cache (an MP4 holding only its ftyp box) with the recorded length.
 */
package com.tencent.ugc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.io.File

class TXUGCRecord(context: Context) {

    private val context = context.applicationContext

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITXVideoRecordListener? = null
    private var startedAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            listener?.onRecordProgress(SystemClock.uptimeMillis() - startedAt)
            handler.postDelayed(this, 100)
        }
    }

    fun setVideoRecordListener(listener: ITXVideoRecordListener?) {
        this.listener = listener
    }

    fun startCameraSimplePreview(preview: View) {}

    fun startRecord() {
        startedAt = SystemClock.uptimeMillis()
        handler.postDelayed(tick, 100)
    }

    fun stopRecord() {
        handler.removeCallbacks(tick)
        val file = File(context.cacheDir, "record_${System.currentTimeMillis()}.mp4")
        file.writeBytes(byteArrayOf(0, 0, 0, 20) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isom".toByteArray())
        listener?.onRecordComplete(TXRecordResult(file.absolutePath, SystemClock.uptimeMillis() - startedAt))
    }

    fun stopCameraPreview() {
        handler.removeCallbacks(tick)
    }

    class TXRecordResult(val videoPath: String, val duration: Long)

    interface ITXVideoRecordListener {
        fun onRecordProgress(milliSecond: Long)

        fun onRecordComplete(result: TXRecordResult)
    }
}
