/*
 * Each put goes into a map kept in insertion order, and a repeated key replaces its value. build
 * returns that same map, not a copy.
 */
package a.tlib.utils.retrofit

/** Request parameters: `RequestMap.create().put("page", 1).build()`. */
class RequestMap private constructor() {
    private val map = mutableMapOf<String, Any?>()

    fun put(key: String, value: Any?): RequestMap = apply { map[key] = value }

    fun build(): MutableMap<String, Any?> = map

    companion object {
        fun create(): RequestMap = RequestMap()
    }
}
