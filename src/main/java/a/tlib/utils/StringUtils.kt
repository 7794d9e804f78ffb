/*
 * True for a null or zero-length string; a blank string counts as not empty.
 */
package a.tlib.utils

object StringUtils {
    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()
}
