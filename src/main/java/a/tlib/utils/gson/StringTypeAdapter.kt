package a.tlib.utils.gson

import android.text.TextUtils
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Description:
 * 字符串解析
 * 1. 如果JSON值为null或boolean类型,返回空字符串
 */
class StringTypeAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter, value: String?) {
        try {
            // Null and empty both serialise as an empty string, never as JSON null.
            out.value(if (TextUtils.isEmpty(value)) "" else value)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun read(json: JsonReader): String {
        try {
            if (JsonToken.NULL == json.peek()) {
                json.nextNull()
                return ""
            } else if (json.peek() == JsonToken.BOOLEAN) {
                json.nextBoolean()
                return ""
            }
            // Numbers come back as their text. An object or array makes nextString throw, and it is
            // skipped, giving "".
            return json.nextString()
        } catch (e: Exception) {
            json.skipValue()
            return ""
        }

    }

}
