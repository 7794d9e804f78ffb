/*
 * Stand-in for QiYu's UnicornImageLoader and ImageLoaderListener: the app's image loader for the
 * chat UI.
 */
package com.qiyukf.unicorn.api

import android.graphics.Bitmap

interface UnicornImageLoader {
    fun loadImageSync(uri: String, width: Int, height: Int): Bitmap?

    fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener)
}

interface ImageLoaderListener {
    fun onLoadComplete(bitmap: Bitmap)

    fun onLoadFailed(e: Throwable)
}
