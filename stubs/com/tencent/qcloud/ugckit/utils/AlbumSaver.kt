/*
 * Stand-in for UGCKit's AlbumSaver: copies a video file into the DCIM folder through the
 * MediaStore, so it shows in the gallery. The cover path is not used.
 */
package com.tencent.qcloud.ugckit.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

class AlbumSaver private constructor(private val context: Context) {

    private var videoPath: String? = null
    private var duration = 0L

    fun setOutputProfile(videoPath: String?, duration: Long, coverPath: String) {
        this.videoPath = videoPath
        this.duration = duration
    }

    fun saveVideoToDCIM() {
        val source = File(videoPath ?: return)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, source.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.DURATION, duration)
        }
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
            context.contentResolver.openOutputStream(uri)?.use { out -> source.inputStream().use { it.copyTo(out) } }
        } else {
            @Suppress("DEPRECATION")
            val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), source.name)
            source.copyTo(target, true)
            @Suppress("DEPRECATION")
            values.put(MediaStore.Video.Media.DATA, target.absolutePath)
            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
    }

    companion object {
        private var instance: AlbumSaver? = null

        @JvmStatic
        fun getInstance(context: Context) =
            instance ?: AlbumSaver(context.applicationContext).also { instance = it }
    }
}
