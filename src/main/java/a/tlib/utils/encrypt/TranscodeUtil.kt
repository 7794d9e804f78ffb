/*
 * Converts between text and strings of backslash-u escapes, each char read or written as its
 * hexadecimal code.
 */
package a.tlib.utils.encrypt

@Suppress("NAME_SHADOWING")
object TranscodeUtil {
    /**
     * Unicode 16进制字符串 转换成 正常字符（包括汉字）
     */
    @JvmStatic
    fun unicodeToCn(unicode: String): String {
        var str = ""
        val split = unicode.split("\\\\u".toRegex())
        val lastIndex = split.indexOfLast { it.isNotEmpty() }
        val spl = (if (split.isEmpty() || lastIndex == -1) emptyList() else split.take(lastIndex + 1)).toTypedArray()
        // Starts at 1 because the piece before the first escape is dropped; every later piece must
        // be pure hex.
        for (i in 1 until spl.size) {
            val charStr = spl[i]
            val letter = charStr.toInt(16).toChar()   // 16进制parse整形字符串。
            str += letter
        }
        return str
    }

    /**
     * 正常字符（包括汉字） 转换成 Unicode 16进制字符串
     */
    @JvmStatic
    fun cnToUnicode(cn: String): String {
        var str = ""
        for (element in cn.toCharArray()) {
            str = str + "\\u" + Integer.toString(element.code, 16).padStart(4, '0')
        }
        return str
    }
}
