/*
 * Checks the search screen against the backend. Typing a word and sending the keyboard's search
 * action fills result fragments nested in the screen's pager, and their rows open video and user
 * screens. A second word replaces the first word's results, and searched words are kept in a
 * history that outlives the activity until cleared. The result fragments live in the child
 * fragment managers of the pager's pages, so each test gathers them with flatMap over
 * childFragmentManager before filtering by type. Every query goes through search(), which sends
 * the editor action rather than tapping a button.
 */
package com.norralio.video.ui.video

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.donkingliang.labels.LabelsView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.video.act.SearchAct
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.ui.video.fra.SearchResultListFra
import com.norralio.video.ui.video.fra.SearchResultVideoListFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Video

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    /** As on a phone, where the box loses its focus on a search instead of taking it back. */
    @Before
    fun touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /**
     * Sets the word and sends IME_ACTION_SEARCH to the box as the keyboard would, then runs queued
     * work. Results can still arrive later, so the callers wait with idleUntil.
     */
    private fun search(act: SearchAct, word: String) {
        val box = act.findViewById<EditText>(R.id.et_search)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
    }

    @Test
    fun searchAWordSeeTheMatchingUserAndVideoThenOpenThem() {
        // Both videos are approved and tagged 厨房, but 302 is private (is_secret 1), so only 301
        // may appear in the results.
        backend.store.videos += Video().apply { id = "301"; user_id = 3; status = 1; title = "周末做红烧肉"; tag_names = "美食,厨房" }
        backend.store.videos += Video().apply { id = "302"; user_id = 3; status = 1; title = "私房菜"; tag_names = "厨房"; is_secret = 1 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.iv_search).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SearchAct::class.java.name, next.component!!.className)
        val act = Robolectric.buildActivity(SearchAct::class.java, next).setup().get()

        search(act, "厨房")
        // first() takes the first list fragment among the pages' children, and all later checks
        // read that one.
        val all = act.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SearchResultListFra>().first()
        // 厨房小白 is user 3's name and 周末做红烧肉 the public video's title; both must show before the
        // checks go on.
        idleUntil { texts(all.requireView()).containsAll(listOf("厨房小白", "周末做红烧肉")) }
        assertTrue("私房菜" !in texts(all.requireView()))

        // Row 0 of the video list opens VideoAct, and row 0 of the user list opens MineOtherAct
        // with the id "3" passed as a string extra.
        all.requireView().findViewById<RecyclerView>(R.id.rv_videos).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        all.requireView().findViewById<RecyclerView>(R.id.rv_users).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val user = shadowOf(act).nextStartedActivity
        assertEquals(MineOtherAct::class.java.name, user.component!!.className)
        assertEquals("3", user.getStringExtra("id"))
    }

    @Test
    fun aSecondSearchShowsTheSecondWordsVideosOnTheVideoTab() {
        val act = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        search(act, "旅行")
        // The pager is switched to page 2 before the lookup, and single() expects exactly one
        // video-list fragment among the children after that.
        act.findViewById<ViewPager>(R.id.vp_search).currentItem = 2
        settle()
        val videos = act.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SearchResultVideoListFra>().single()
        // The results must list both 旅行 video titles.
        idleUntil { texts(videos.requireView()).containsAll(listOf("清晨的山路，云海就在脚下", "徒步第三天，终于到了湖边")) }

        // The second search reuses the same fragment: the 美食 video arrives and the 旅行 video's
        // title is gone.
        search(act, "美食")
        idleUntil { "十分钟做好一碗番茄鸡蛋面" in texts(videos.requireView()) }
        assertTrue("徒步第三天，终于到了湖边" !in texts(videos.requireView()))
        // The list tabs' grids keep one spacing decoration over both searches.
        for (list in act.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<SearchResultListFra>())
            // Each search that added a decoration would raise this count past 1 and widen the
            // grid's spacing.
            assertEquals(1, list.requireView().findViewById<RecyclerView>(R.id.rv_videos).itemDecorationCount)
    }

    @Test
    fun searchesAreKeptInTheHistoryAcrossARestartUntilCleared() {
        val first = Robolectric.buildActivity(SearchAct::class.java).setup()
        // An empty word is refused with the 请输入内容 toast and is not stored: only 山野 and 厨房 come
        // back below.
        search(first.get(), "")
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        search(first.get(), "山野")
        search(first.get(), "厨房")
        // Destroying the first activity before building the second shows the history is stored
        // outside the activity instance.
        first.destroy()

        val act = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        val labels = act.findViewById<LabelsView>(R.id.lab_history)
        // The words come back in the order they were searched.
        assertEquals(listOf("山野", "厨房"), texts(labels))
        // Tapping a history label puts its word in the box and runs the search, whose results
        // include the user 山野行者.
        labels.getChildAt(0).performClick()
        settle()
        assertEquals("山野", act.findViewById<EditText>(R.id.et_search).text.toString())
        val results = act.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        idleUntil { results.filterIsInstance<SearchResultListFra>().any { "山野行者" in texts(it.requireView()) } }
        act.findViewById<View>(R.id.iv_clear_history).performClick()
        // Clearing shows the 清除历史记录成功！ toast and the empty-history text.
        assertEquals("清除历史记录成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_empty_history).visibility)

        val again = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        // A fresh activity after clearing has no history, so the label view is hidden.
        assertEquals(View.GONE, again.findViewById<View>(R.id.lab_history).visibility)
    }
}
