package a.tlib.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

/** Request options made from a transformation. */
object GlideOptions {
    fun bitmapTransform(transformation: Transformation<Bitmap>): RequestOptions {
        return RequestOptions.bitmapTransform(transformation)
    }
}
