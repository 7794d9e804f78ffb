package a.tlib.utils.glide

import a.tlib.utils.load
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    /** Loads [url] into [imageView] within the lifecycle of [with] (an Activity or a Fragment). */
    fun load(with: Any, url: String?, imageView: ImageView, ro: RequestOptions? = null) {
        imageView.load(with, url, ro)
    }
}
