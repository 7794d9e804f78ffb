package a.tlib.logger

/**
 * The older name of [YLog]'s tagged logger.
 */
object YLog2 {
    fun t(tag: String): YLog.Printer = YLog.t(tag)
}
