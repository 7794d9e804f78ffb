/*
 * Collects up to four side lines and turns them into a Y_Divider on create. Each setter replaces
 * that side's line, and isHave false clears it, so one builder can be changed and reused. Sides
 * that are never set stay null and get no line and no space.
 */
package a.tlib.widget.recyclerDecoration

class Y_DividerBuilder {
    private var left: Y_SideLine? = null
    private var top: Y_SideLine? = null
    private var right: Y_SideLine? = null
    private var bottom: Y_SideLine? = null

    fun setLeftSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        left = if (isHave) Y_SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    fun setTopSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        top = if (isHave) Y_SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    fun setRightSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        right = if (isHave) Y_SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    fun setBottomSideLine(isHave: Boolean, color: Int, widthDp: Float, startPaddingDp: Float, endPaddingDp: Float): Y_DividerBuilder {
        bottom = if (isHave) Y_SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    /**
     * Passes the lines held at this moment, so later setter calls do not change a divider already
     * created.
     */
    fun create(): Y_Divider = Y_Divider(left, top, right, bottom)
}
