/*
 * Stand-in for UGCKit's TXUGCPublish (the upload to Tencent's video cloud): posts the video, and its
 * first frame as the cover when the device can decode one, to the replacement backend's video cloud
 * (the system property vod.upload.url) and answers the publish result on the main thread.
 */
package com.tencent.qcloud.ugckit.module.upload

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.io.IOException

class TXUGCPublish(context: Context) {

    private val context = context.applicationContext
    private var listener: TXVideoPublishListener? = null

    fun setListener(listener: TXVideoPublishListener) {
        this.listener = listener
    }

    /**
     * This stub takes only the video's Uri and needs no upload signature, whereas UGCKit's
     * publishVideo takes a TXPublishParam that carries the signature and the video and cover
     * paths, and returns an int code.
     */
    fun publishVideo(video: Uri) {
        val bytes = try {
            context.contentResolver.openInputStream(video)!!.use { it.readBytes() }
        } catch (e: Exception) {
            return answer(failure("读取视频失败"))
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("video", "video.mp4", bytes.toRequestBody())
        cover(video)?.let { body.addFormDataPart("cover", "cover.jpg", it.toRequestBody()) }
        val url = System.getProperty("vod.upload.url") ?: return answer(failure("未配置视频上传地址"))
        OkHttpClient().newCall(Request.Builder().url(url).post(body.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = answer(failure("上传失败"))

            override fun onResponse(call: Call, response: Response) = answer(
                response.use { runCatching { Gson().fromJson(it.body!!.string(), TXUGCPublishTypeDef.TXPublishResult::class.java) }.getOrNull() }
                    ?: failure("上传失败")
            )
        })
    }

    private fun cover(video: Uri): ByteArray? = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, video)
            val out = ByteArrayOutputStream()
            retriever.frameAtTime!!.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.toByteArray()
        } finally {
            retriever.release()
        }
    }.getOrNull()

    private fun failure(message: String) = TXUGCPublishTypeDef.TXPublishResult().apply {
        retCode = -1
        descMsg = message
    }

    private fun answer(result: TXUGCPublishTypeDef.TXPublishResult) {
        Handler(Looper.getMainLooper()).post { listener?.onPublishComplete(result) }
    }
}

/**
 * This stub reports only completion, whereas UGCKit's publish listener also gets onPublishProgress
 * with the bytes uploaded and the total.
 */
fun interface TXVideoPublishListener {
    fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult)
}
