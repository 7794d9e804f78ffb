package a.tlib.utils

import a.tlib.LibApp

/**
 * Sizes of the design in dp, and in pt: the design is 1080 pt wide, so 1080 pt span the width of
 * the screen (540 pt are half of it).
 */
object AutoSizeUtil {
    private const val DESIGN_WIDTH_PT = 1080f

    fun dp2px(dp: Float): Int {
        return (dp * LibApp.app.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun pt2px(pt: Float): Int {
        return (pt * LibApp.app.resources.displayMetrics.widthPixels / DESIGN_WIDTH_PT + 0.5f).toInt()
    }
}
