/*
 * Spaces the items of a RecyclerView that uses a LinearLayoutManager by returning a Y_Divider for
 * each position. The first item also gets a leading gap of startSize, the last item's trailing gap
 * is endSize, and every other trailing gap is sizePt, all drawn in color.
 */
package a.tlib.widget.recyclerDecoration

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(context : Context, var sizePt : Float, startSize : Float? = null, endSize : Float? = null, color : Int = 0) : Y_DividerItemDecoration(context) {
    var color : Int = Color.parseColor("#00000000")
    var startSize : Float
    var endSize : Float

    init {
        this.color = color
        // Missing start/end sizes fall back to the regular spacing
        this.startSize = if (startSize == null) sizePt else startSize
        this.endSize = if (endSize == null) sizePt else endSize
    }
    override fun getDivider(itemPosition: Int, recyclerView: RecyclerView): Y_Divider {
        // The cast fails unless the layout manager is a LinearLayoutManager or a subclass of it.
        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Example with three items, sizePt 8, startSize 16 and endSize 4: item 0 gets top 16
            // and bottom 8, item 1 gets bottom 8, and item 2 gets bottom 4. A lone item takes this
            // branch, so endSize goes unused.
            return if (itemPosition == 0) {
                Y_DividerBuilder()
                    .setTopSideLine(true, color, startSize, 0f, 0f)
                    .setBottomSideLine(true, color, sizePt, 0f, 0f)
                    .create()
            } else if (itemPosition == recyclerView.adapter!!.itemCount - 1) {
                Y_DividerBuilder()
                    .setBottomSideLine(true, color, endSize, 0f, 0f)
                    .create()
            } else {
                Y_DividerBuilder()
                    .setBottomSideLine(true, color, sizePt, 0f, 0f)
                    .create()
            }
        } else {
            // Horizontal lists mirror the vertical case, using left and right lines instead of top
            // and bottom.
            return if (itemPosition == 0) {
                Y_DividerBuilder()
                    .setLeftSideLine(true, color, startSize, 0f, 0f)
                    .setRightSideLine(true, color, sizePt, 0f, 0f)
                    .create()
            } else if (itemPosition == recyclerView.adapter!!.itemCount - 1) {
                Y_DividerBuilder()
                    .setRightSideLine(true, color, endSize, 0f, 0f)
                    .create()
            } else {
                Y_DividerBuilder()
                    .setRightSideLine(true, color, sizePt, 0f, 0f)
                    .create()
            }
        }
    }

}
