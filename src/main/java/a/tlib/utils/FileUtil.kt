package a.tlib.utils

import a.tlib.LibApp
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.text.DecimalFormat

object FileUtil {
    /** The external files folder that saved images go to. */
    val fileType: String = Environment.DIRECTORY_PICTURES

    /** The start of a saved image's file name. */
    val fileNameprefix: String = "IMG_"

    /** Downloads the image at [url] and saves it to the gallery. */
    fun saveImageUrlToGallery(act: Activity, url: String) {
        Glide.with(act).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                BitmapUtil.saveBitmapToDir(act, fileType, fileNameprefix, resource, true) { ToastUtil.normal("下载成功") }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB". */
    fun formatFileSize(size: Long): String {
        val df = DecimalFormat("0.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size / (1024.0 * 1024)) + "MB"
            else -> df.format(size / (1024.0 * 1024 * 1024)) + "GB"
        }
    }

    /** The bytes held in the app's internal and external cache folders. */
    fun getTotalCacheSize(context: Context): Long {
        return cacheDirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }
    }

    /** Deletes everything in the app's cache folders; the folders themselves stay. */
    fun clearCache() {
        cacheDirs(LibApp.app).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
