package a.tlib.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View
import java.io.File

object BitmapUtil {

    /** Draws [view] as it is laid out now into a new bitmap of its size. */
    fun createBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Saves [bitmap] as a JPEG named [prefix] plus the current time in the app's external [type]
     * folder, adds it to the gallery when [toGallery] is true, then calls [saved].
     */
    fun saveBitmapToDir(act: Activity, type: String, prefix: String, bitmap: Bitmap, toGallery: Boolean, saved: () -> Unit) {
        val dir = act.getExternalFilesDir(type) ?: act.filesDir
        val file = File(dir, "$prefix${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        if (toGallery) {
            MediaStore.Images.Media.insertImage(act.contentResolver, bitmap, file.name, null)
        }
        saved()
    }
}
