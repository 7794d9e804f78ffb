package a.tlib.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** An amount with two decimals, e.g. "7.5" gives "7.50"; null or not a number gives "0.00". */
fun String?.toMoney(): String {
    return (this?.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()
}

@JvmName("toMoneyOf")
fun toMoney(money: String?): String = money.toMoney()

/** 0.0 for null or not a number. */
fun String?.todouble(): Double = this?.toDoubleOrNull() ?: 0.0

/** 0 for not a number. */
fun String.tofloat(): Float = toFloatOrNull() ?: 0f

/** Stars in place of all but the first [start] and last [end] characters: "138****5678". */
fun String.getStarStr(start: Int, end: Int): String {
    if (length <= start + end) return this
    return take(start) + "*".repeat(length - start - end) + takeLast(end)
}

/** The value of the query parameter [name] in this URL, or "" when it has none. */
fun String.getUrlValueByName(name: String): String {
    return substringAfter("?").split("&").firstOrNull { it.substringBefore("=") == name }?.substringAfter("=", "") ?: ""
}

/** This string without its first character. */
fun String.delFirst(): String = drop(1)

fun Collection<*>?.isNotNullEmpty(): Boolean = this != null && isNotEmpty()

@JvmName("isNotNullEmptyOf")
fun isNotNullEmpty(collection: Collection<*>?): Boolean = collection.isNotNullEmpty()
