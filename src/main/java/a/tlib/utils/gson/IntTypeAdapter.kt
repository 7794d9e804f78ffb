package a.tlib.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        try {
            out.value(value ?: 0)//null则取默认值0
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 如果 JSON “id”: true  true 是一个isBoolean类型 我们取它的值 1为true 0为false 即true = 1 false = 0
     * 如果 “id”: 1  int值为1
     * 如果 “id”:"1" 是字符串类型 转为int 类型 1
     * @param json
     */
    override fun read(json: JsonReader): Int {
        // Null, unparseable strings and unreadable values give 0, and the value is skipped; true
        // gives 1.
        try {
            if (json.peek() == JsonToken.NULL) {
                json.nextNull()
                return 0
            } else if (json.peek() == JsonToken.BOOLEAN) {
                //属性定义 int 网络传输  boolean
                return if (json.nextBoolean()) 1 else 0
            } else if (json.peek() == JsonToken.STRING) {
                //属性定义 int 网络传输  String
                val value = json.nextString()
                var result = 0
                try {
                    // parseInt rejects decimals and overflow, so "1.5" or "3000000000" become 0.
                    result = Integer.parseInt(value)
                } catch (e: NumberFormatException) {
                }

                return result
            }
            // nextInt throws on fractional or out-of-range numbers, objects and arrays; the catch
            // skips the value and turns that into 0.
            return json.nextInt()
        } catch (e: Exception) {
            json.skipValue()
            return 0
        }

    }
}
