/*
 * Holds one shared Gson that carries the lenient adapters for int, double, long, boolean and
 * String, plus helpers that use it to turn JSON into objects, lists and maps or write objects
 * back. Because every helper uses the same instance, every path applies the same fallback
 * defaults.
 */
package a.tlib.utils.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object GsonUtil {

    /**
     * Registered against primitive classes, so int, double, long and boolean fields use these
     * adapters, while nullable Kotlin fields, which compile to boxed types, keep Gson's default
     * handling.
     */
    @JvmField
    val gson: Gson = GsonBuilder().registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
        .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
        .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
        .registerTypeAdapter(String::class.java, StringTypeAdapter())
        .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter()).create()

    @JvmStatic
    fun toJson(any: Any): String = gson.toJson(any)

    @JvmStatic
    fun <T> toBean(jsonString: String, cls: Class<T>): T {
        return gson.fromJson(jsonString, cls)
    }
    @JvmStatic
    fun <T> toBean(jsonString: String, type: Type): T {
        return gson.fromJson(jsonString, type)
    }

    @JvmStatic
    fun <T> toList(json: String, cls: Class<T>): MutableList<T> {
        val list = mutableListOf<T>()
        // asJsonArray throws if the top-level value is not an array; each element is converted
        // with cls, so the element type survives erasure.
        val array = JsonParser().parse(json).asJsonArray
        for (elem in array) {
            list.add(gson.fromJson(elem, cls))
        }
        return list
    }

    /**
     * Same steps as toList; only the declared return type differs.
     */
    @JvmStatic
    fun <T> toMutableList(json: String, cls: Class<T>): List<T> {
        val list = mutableListOf<T>()
        val array = JsonParser().parse(json).asJsonArray
        for (elem in array) {
            list.add(gson.fromJson(elem, cls))
        }
        return list
    }

    @JvmStatic
    fun <T> GsonToListMaps(gsonString: String): List<Map<String, T>> {
        // T is erased here, so values come out as Gson's default types, such as numbers as Double,
        // whatever T says.
        return gson.fromJson(gsonString,
                object : TypeToken<List<Map<String, T>>>() {
                }.type)
    }

    @JvmStatic
    fun <T> toMap(jsonString: String): Map<String, T> {
        return gson.fromJson(jsonString,
                object : TypeToken<Map<String, T>>() {
                }.type)
    }
}
