/*
 * Stand-in for UGCKit's DownloadUtil, over OkHttp: downloads a URL into a folder, under the last
 * segment of the URL's path, and reports progress, success or failure on the main thread.
 */
package com.tencent.qcloud.ugckit.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

class DownloadUtil private constructor() {

    private val client = OkHttpClient()
    private val main get() = Handler(Looper.getMainLooper())

    fun download(url: String, saveDir: String, listener: DownloadListener) {
        val httpUrl = url.toHttpUrlOrNull() ?: return listener.onDownloadFailed()
        client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onDownloadFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(saveDir, httpUrl.pathSegments.last().ifEmpty { "download" })
                val saved = try {
                    response.use { save(it, file, listener) }
                } catch (e: IOException) {
                    false
                }
                main.post { if (saved) listener.onDownloadSuccess(file.absolutePath) else listener.onDownloadFailed() }
            }
        })
    }

    private fun save(response: Response, file: File, listener: DownloadListener): Boolean {
        if (!response.isSuccessful) return false
        file.parentFile?.mkdirs()
        val body = response.body!!
        val total = body.contentLength()
        var done = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    done += n
                    if (total > 0) {
                        val progress = (done * 100 / total).toInt()
                        main.post { listener.onDownloading(progress) }
                    }
                }
            }
        }
        return true
    }

    interface DownloadListener {
        fun onDownloadSuccess(path: String?)

        fun onDownloading(progress: Int)

        fun onDownloadFailed()
    }

    companion object {
        private val instance = DownloadUtil()

        @JvmStatic
        fun get(context: Context) = instance
    }
}
