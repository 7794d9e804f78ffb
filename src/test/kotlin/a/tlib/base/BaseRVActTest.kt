/*
 * Runs a minimal BaseRVAct subclass under Robolectric. Data is fed through loadSuccess, and
 * loadListData only counts its calls, so the test can check when the base class asks for another
 * page. The test checks four things: successive pages append, an empty page ends load-more, a pull
 * past the list end triggers one load, and refresh returns to page 1 and replaces the data.
 */
package a.tlib.base

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRVActTest {

    class Item(val name: String) : IRVListBean

    class ItemAdapter : BaseQuickAdapter<Item, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: Item) {
            holder.setText(android.R.id.text1, item.name)
        }
    }

    class ListAct : BaseRVAct<Item, ItemAdapter>() {
        override var adapter = ItemAdapter()
        /**
         * Counts the base class's requests for data; the test reads it after each pull and
         * refresh.
         */
        var loads = 0
        override fun onViewInited() {
            setTitle("列表")
        }
        override fun loadListData() {
            loads++
        }
    }

    /** A finger dragging the list up by 400 px, past its end. */
    private fun pullUp(view: View) {
        // The same timestamp serves as both down time and event time for every event in the
        // gesture.
        val t = SystemClock.uptimeMillis()
        // The finger goes down at y 500 and lifts at y 100, an upward drag of 400 px at x 100.
        listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    @Test
    fun firstPageReplacesLaterPagesAppendAndAnEmptyPageEndsLoadMore() {
        val controller = Robolectric.buildActivity(ListAct::class.java)
        // The theme is set on the activity before setup runs its creation.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val act = controller.setup().get()
        assertEquals("列表", act.titleBar!!.tv_title.text.toString())

        act.loadSuccess(listOf(Item("a"), Item("b")))
        act.loadSuccess(listOf(Item("c")))
        assertEquals(listOf("a", "b", "c"), act.adapter.data.map { it.name })
        // After two loaded pages, page holds the number of the next page to request.
        assertEquals(3, act.page)

        pullUp(act.srl!!)
        assertEquals(1, act.loads)      // load-more asks for page 3
        act.loadSuccess(emptyList())
        assertEquals(listOf("a", "b", "c"), act.adapter.data.map { it.name })
        pullUp(act.srl!!)
        assertEquals(1, act.loads)      // no more pages after an empty one

        // refresh sets page back to 1 and requests data once, so loads goes from 1 to 2.
        act.refresh()
        assertEquals(1, act.page)
        assertEquals(2, act.loads)
        act.loadSuccess(listOf(Item("d")))
        assertEquals(listOf("d"), act.adapter.data.map { it.name })
    }
}
