package a.tlib.utils.retrofit

/**
 * The envelope of every backend response: code 1001 is success, any other code carries a
 * readable message.
 */
class ResWrapper<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
