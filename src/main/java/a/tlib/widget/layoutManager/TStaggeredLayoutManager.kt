/*
 * A StaggeredGridLayoutManager with the given span count and orientation, adding nothing.
 */
package a.tlib.widget.layoutManager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

class TStaggeredLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation)
