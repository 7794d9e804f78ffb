package a.tlib.widget.recyclerDecoration

/**
 * One side's line: colour, thickness and the gaps before and after it along the item, in dp.
 */
class Y_SideLine(val color: Int, val widthDp: Float, val startPaddingDp: Float, val endPaddingDp: Float)

/**
 * The lines around one item; a null side has none.
 */
class Y_Divider(val leftSideLine: Y_SideLine?, val topSideLine: Y_SideLine?, val rightSideLine: Y_SideLine?, val bottomSideLine: Y_SideLine?)
