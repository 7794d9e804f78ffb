package a.tlib.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class LongTypeAdapter : TypeAdapter<Long>() {

    override fun write(out: JsonWriter, value: Long?) {
        try {
            out.value(value ?: 0L)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Null, unparseable strings and unreadable values give 0L, and the value is skipped; true gives 1L.
     */
    override fun read(json: JsonReader): Long {
        try {
            if (json.peek() == JsonToken.NULL) {
                json.nextNull()
                return 0L
            } else if (json.peek() == JsonToken.BOOLEAN) {
                val value = json.nextBoolean()
                return if (value) 1L else 0L
            } else if (json.peek() == JsonToken.STRING) {
                val value = json.nextString()
                var result = 0L
                try {
                    // toLong rejects decimals, so "1.5" yields 0L.
                    result = value.toLong()
                } catch (e: NumberFormatException) {
                }

                return result
            }
            // A fractional number, an object or an array makes nextLong throw, and the catch skips
            // the value and returns 0L.
            return json.nextLong()
        } catch (e: Exception) {
            json.skipValue()
            return 0L
        }

    }
}
