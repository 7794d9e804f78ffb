package a.tlib.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Description:
 * 布尔解析：
 *  1. 数字 0 为 false，其它数字为 true
 *  2. 字符串 "0" 为 false，其它字符串为 true
 */
class BooleanTypeAdapter : TypeAdapter<Boolean>() {

    override fun write(out: JsonWriter, value: Boolean?) {
        try {
            out.value(value ?: false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null and unreadable values (skipped) become false.
     */
    override fun read(json: JsonReader): Boolean {
        try {
            if (json.peek() == JsonToken.NULL) {
                json.nextNull()
                return false
            } else if (json.peek() == JsonToken.NUMBER) {
                // A fraction such as 1.5 makes nextInt throw, and the catch skips it and returns false.
                val value = json.nextInt()
                return value != 0
            } else if (json.peek() == JsonToken.STRING) {
                val value = json.nextString()
                // Any string other than "0", including "false" and "", reads as true.
                return value != "0"
            }
            return json.nextBoolean()
        } catch (e: Exception) {
            json.skipValue()
            return false
        }
    }

}
