/*
 * Gson adapter for double that never fails a parse: odd input becomes 0.0 and a null value is
 * written as 0.0.
 */
package a.tlib.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DoubleTypeAdapter : TypeAdapter<Double>() {

    override fun write(out: JsonWriter, value: Double?) {
        try {
            out.value(value ?: 0.0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null, booleans, unparseable strings and unreadable values (skipped) all yield 0.0.
     */
    override fun read(json: JsonReader): Double {
        try {
            // Each branch consumes the token it peeked, so the reader stays positioned for the
            // next field.
            if (json.peek() == JsonToken.NULL) {
                json.nextNull()
                return 0.0
            } else if (json.peek() == JsonToken.BOOLEAN) {
                // The boolean is read only to move past it; its value is ignored.
                json.nextBoolean()
                return 0.0
            } else if (json.peek() == JsonToken.STRING) {
                val value = json.nextString()
                var result = 0.0
                try {
                    // "3.5" yields 3.5; text like "abc" leaves the result at 0.0.
                    result = java.lang.Double.parseDouble(value)
                } catch (e: NumberFormatException) {
                }

                return result
            }
            // An object or array makes nextDouble throw, which lands in the catch.
            return json.nextDouble()
        } catch (e: Exception) {
            // Skipping the bad value keeps the reader in step with the rest of the document.
            json.skipValue()
            return 0.0
        }
    }
}
