/*
 * Asks getDivider for each item's divider twice: once in getItemOffsets to reserve each side
 * line's thickness outside the item, and once in onDraw to paint the lines in that reserved space.
 * getDivider should therefore return the same lines for a position every time, or the lines and
 * their space will not match.
 */
package a.tlib.widget.recyclerDecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives each item the lines of the Y_Divider that [getDivider] returns for its position: the
 * lines take room beside the item and are drawn in their colours.
 */
abstract class Y_DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint().apply { style = Paint.Style.FILL }

    abstract fun getDivider(itemPosition: Int, recyclerView: RecyclerView): Y_Divider

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = getDivider(parent.getChildAdapterPosition(view), parent)
        // A null side reserves 0 px. For example, widthDp 1 at density 2.75 reserves 3 px.
        outRect.set(px(divider.leftSideLine), px(divider.topSideLine), px(divider.rightSideLine), px(divider.bottomSideLine))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val divider = getDivider(parent.getChildAdapterPosition(child), parent)
            divider.leftSideLine?.let {
                // The left line fills the strip of its own thickness just left of the item. Its
                // start and end paddings shorten it from the item's top and bottom.
                draw(c, it, child.left - px(it), child.top + dp(it.startPaddingDp), child.left, child.bottom - dp(it.endPaddingDp))
            }
            divider.topSideLine?.let {
                draw(c, it, child.left + dp(it.startPaddingDp), child.top - px(it), child.right - dp(it.endPaddingDp), child.top)
            }
            divider.rightSideLine?.let {
                draw(c, it, child.right, child.top + dp(it.startPaddingDp), child.right + px(it), child.bottom - dp(it.endPaddingDp))
            }
            divider.bottomSideLine?.let {
                draw(c, it, child.left + dp(it.startPaddingDp), child.bottom, child.right - dp(it.endPaddingDp), child.bottom + px(it))
            }
        }
    }

    private fun draw(c: Canvas, line: Y_SideLine, left: Int, top: Int, right: Int, bottom: Int) {
        paint.color = line.color
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }

    /**
     * Adding 0.5 before truncating rounds a positive value to the nearest pixel. For example, 0.5
     * dp at density 3 gives 1.5 + 0.5 = 2 px.
     */
    private fun dp(value: Float): Int = (value * density + 0.5f).toInt()

    private fun px(line: Y_SideLine?): Int = if (line == null) 0 else dp(line.widthDp)
}
