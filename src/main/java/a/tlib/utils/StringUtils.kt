package a.tlib.utils

/** Also reachable as the base screens' `strUtils`. */
object StringUtils {
    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()
}
