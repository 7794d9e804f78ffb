package a.tlib.utils.retrofit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** The parts of a multipart upload: `RequestMultipartBody.create().putImg("file", name, file).build()`. */
class RequestMultipartBody private constructor() {
    private val parts = mutableListOf<MultipartBody.Part>()

    /** An image file as the form field [name], sent with the file name [fileName]. */
    fun putImg(name: String, fileName: String, file: File): RequestMultipartBody = apply {
        parts.add(MultipartBody.Part.createFormData(name, fileName, file.asRequestBody("image/*".toMediaType())))
    }

    fun build(): List<MultipartBody.Part> = parts

    companion object {
        fun create(): RequestMultipartBody = RequestMultipartBody()
    }
}
