/*
 * Helpers open another user's page and wait for its name, turn a started intent into a built
 * activity after checking its class, and flatten nested fragments so tests can find list fragments
 * by type. Tests seed videos and follows straight into the backend store; follows are (follower,
 * followee) pairs. They then drive views and compare adapter data, tab texts, toasts and store
 * contents with what the seeded data should produce.
 */
package com.norralio.video.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.AppBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.ChatAct
import com.norralio.video.ui.user.act.FollowUserAct
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.user.dialog.DelFansDia
import com.norralio.video.ui.user.fra.FollowUserListFra
import com.norralio.video.ui.user.fra.MineChildFra
import com.norralio.video.ui.user.fra.MineFra
import com.norralio.video.ui.user.fra.VideoUploadFra
import com.norralio.video.ui.video.act.VideoAct
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Video
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /**
     * A non-empty name is the signal that the profile request has answered and filled the page.
     */
    private fun profileOf(id: String): MineOtherAct {
        val act = Robolectric.buildActivity(MineOtherAct::class.java, Intent().putExtra("id", id)).setup().get()
        idleUntil { act.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        return act
    }

    /**
     * nextStartedActivity consumes the intent, so each started activity can be opened this way
     * only once.
     */
    private fun <T : Activity> FragmentActivity.opened(type: Class<T>): T {
        val next = shadowOf(this).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /**
     * The listing is depth-first, with each fragment placed before its own children.
     */
    private fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }

    private fun FragmentActivity.all(): List<Fragment> = supportFragmentManager.fragments.flatMap { listOf(it) + it.all() }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * then throws.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** MainActivity with the 我的 tab open. */
    private fun minePage(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        return main
    }

    @Test
    fun followAUserFromTheirPageAndSeeThemInMyFollowList() {
        loginAs("13900000011")
        val page = profileOf("2")
        assertEquals("山野行者", page.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("0", page.findViewById<TextView>(R.id.tv_fans_num).text)
        page.findViewById<View>(R.id.tv_follow).performClick()
        idleUntil { page.findViewById<View>(R.id.tv_unfollow).visibility == View.VISIBLE }
        // A freshly opened profile shows one fan, so the follow was stored by the backend and not
        // only reflected on the page.
        assertEquals("1", profileOf("2").findViewById<TextView>(R.id.tv_fans_num).text)

        val main = minePage()
        idleUntil { main.findViewById<TextView>(R.id.tv_follow_num).text == "1" }
        main.findViewById<View>(R.id.ll_follow_fans).performClick()
        val follows = main.opened(FollowUserAct::class.java)
        settle()
        // Tab titles join the label and its count: one follow and zero fans.
        assertTrue(texts(follows.findViewById(R.id.tl)).containsAll(listOf("关注1", "粉丝0")))
        val list = follows.all().filterIsInstance<FollowUserListFra>().first { it.adapter.data.isNotEmpty() }
        assertEquals(listOf("山野行者"), list.adapter.data.map { it.nick_name })
    }

    @Test
    fun myPageShowsMyWorksPinnedFirstAndOpensThem() {
        // Videos 201 to 203 are published (status 1) and 202 is pinned (is_top 1). 204 is secret
        // and 205 is still status 0, which gives the tab counts 作品3, 私密1 and 上传进度1.
        val me = loginAs("13900000012").user_id.toInt()
        backend.store.videos += listOf("201" to 0, "202" to 1, "203" to 0).map { (id, top) ->
            Video().apply { this.id = id; user_id = me; status = 1; is_top = top }
        }
        backend.store.videos += Video().apply { id = "204"; user_id = me; status = 1; is_secret = 1 }
        backend.store.videos += Video().apply { id = "205"; user_id = me; status = 0 }
        val main = minePage()
        val mine = main.all().filterIsInstance<MineFra>().single().requireView()
        val tabs = mine.findViewById<View>(R.id.tl)
        idleUntil { texts(tabs).contains("作品3") }
        // The app bar collapses without animation, so the toolbar afterwards shows only the
        // nickname.
        mine.findViewById<AppBarLayout>(R.id.appbarlayout).setExpanded(false, false)
        settle()
        assertEquals(listOf(backend.store.userById(me.toString())!!.nickname), texts(mine.findViewById(R.id.toolbar)))
        assertTrue(texts(tabs).containsAll(listOf("喜欢0", "私密1", "上传进度1")))
        val works = main.all().filterIsInstance<MineChildFra>().first { it.isSelf && it.type == 1 }
        // This runs main-looper work posted with up to 300 ms of delay before waiting for the
        // works list to fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleUntil { works.adapter.data.size == 3 }
        // The pinned 202 comes first, then 203 before 201.
        assertEquals(listOf("202", "203", "201"), works.adapter.data.map { it.id })
        works.rv.row(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoAct::class.java.name, intent.component!!.className)
        // Writing the intent to a Parcel throws if any of its extras cannot be parcelled.
        Parcel.obtain().run { writeParcelable(intent, 0); recycle() } // as the system does to start it
    }

    @Test
    fun myUploadsShowTheirReviewStateAndMyNumberCopies() {
        val me = loginAs("13900000016").user_id.toInt()
        backend.store.videos += Video().apply { id = "206"; user_id = me; status = 0 }
        backend.store.videos += Video().apply { id = "207"; user_id = me; status = 2; man_result_info = "画面不清晰" }
        val main = minePage()
        val mine = main.all().filterIsInstance<MineFra>().single().requireView()
        // Only the status 0 video counts toward the upload tab; 207 with status 2 does not.
        idleUntil { texts(mine.findViewById(R.id.tl)).contains("上传进度1") }
        mine.findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())

        // Page index 3 of the profile pager is the upload fragment.
        mine.findViewById<ViewPager>(R.id.vp).currentItem = 3
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val upload = main.all().filterIsInstance<VideoUploadFra>().single().requireView()
        idleUntil { "待审核" in texts(upload) }
        upload.findViewById<ViewPager>(R.id.vp).currentItem = 1
        idleUntil { "画面不清晰" in texts(upload) }
        // The new rejected video has no reason. After the type 5 refresh reloads the list to two
        // items, the reason "画面不清晰" must appear once, which shows that the reload did not
        // duplicate rows.
        backend.store.videos += Video().apply { id = "208"; user_id = me; status = 2 }
        LiveEventBus.get("mine_video_refresh", Int::class.java).post(5)
        idleUntil { main.all().filterIsInstance<MineChildFra>().single { it.type == 5 }.adapter.data.size == 2 }
        settle(50)
        assertEquals(1, texts(upload).count { it == "画面不清晰" })
    }

    @Test
    fun openAChatWithAUserAfterTheImLogin() {
        // Clearing the IM user and marking the agreement accepted lets initAllSdk set up the SDKs,
        // so launching MainActivity performs the IM login with the user's id.
        TIMManager.getInstance().loginUser = null
        AppBiz.isFirstAgreement = false
        AppBiz.initAllSdk()
        val me = loginAs("13900000013")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { TIMManager.getInstance().loginUser == me.user_id }

        val page = profileOf("2")
        page.findViewById<View>(R.id.tv_chat).performClick()
        val chat = page.opened(ChatAct::class.java)
        assertTrue(texts(chat.window.decorView).contains("山野行者"))
    }

    @Test
    fun anotherUsersPrivateAndReviewListsAreRefused() {
        val me = loginAs("13900000014").user_id
        // List types 3 to 5 are refused for another user with a message, and for one's own id they
        // answer code 1001.
        for (type in 3..5) {
            assertEquals("无权查看该用户的视频", liveApi.mineVideoList("2", type, 1).blockingFirst().message)
            assertEquals(1001, liveApi.mineVideoList(me, type, 1).blockingFirst().code)
        }
        assertEquals(listOf("108", "102", "101"), liveApi.mineVideoList("2", 1, 1).blockingFirst().data!!.map { it.id })
    }

    @Test
    fun anUnfollowOnTheProfileOfAFirstPageRowShowsAfterAnotherPageLoaded() {
        val me = loginAs("13900000017").user_id.toInt()
        // The format gives the phones 13900000201 to 13900000211. The logged-in user follows all
        // eleven.
        for (n in 1..11) backend.store.follows += me to backend.store.newUser("139000002%02d".format(n)).id
        val intent = Intent().putExtra("follow_count", "11").putExtra("fans_count", "0")
        val act = Robolectric.buildActivity(FollowUserAct::class.java, intent).setup().get()
        settle()
        val follows = act.all().filterIsInstance<FollowUserListFra>().first()
        // Calling loadListData loads another page on top of the first, and the list must then hold
        // all eleven rows.
        follows.loadListData()
        idleUntil { follows.adapter.data.size == 11 }

        follows.rv.row(0).performClick()
        val page = act.opened(MineOtherAct::class.java)
        idleUntil { page.findViewById<View>(R.id.tv_unfollow).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.tv_unfollow).performClick()
        // Row 0 must switch back to its follow button, even though the unfollow happened on
        // another activity after the extra page had loaded.
        idleUntil { follows.rv.row(0).findViewById<View>(R.id.tv_follow).visibility == View.VISIBLE }
    }

    @Test
    fun theFollowListUnfollowsRemovesFansAndAsksForASearchWord() {
        val me = loginAs("13900000015").user_id.toInt()
        backend.store.follows += me to 2
        backend.store.follows += 3 to me
        val intent = Intent().putExtra("follow_count", "1").putExtra("fans_count", "1")
        val act = Robolectric.buildActivity(FollowUserAct::class.java, intent).setup().get()
        settle()
        // The destructuring takes the first two list fragments in fragment order: follows, then
        // fans.
        val (follows, fans) = act.all().filterIsInstance<FollowUserListFra>()

        follows.rv.row(0).findViewById<View>(R.id.tv_cancel_follow).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "取关成功！" }
        assertEquals(View.VISIBLE, follows.rv.row(0).findViewById<View>(R.id.tv_follow).visibility)
        assertFalse(me to 2 in backend.store.follows)

        val search = act.findViewById<EditText>(R.id.et_search)
        // A search with an empty field is refused with a toast and no request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        search.setText("厨房")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        assertEquals(listOf("厨房小白"), fans.adapter.data.map { it.nick_name })
        assertEquals("回关", fans.rv.row(0).findViewById<TextView>(R.id.tv_follow).text)

        fans.rv.row(0).findViewById<View>(R.id.iv_del_fans).performClick()
        settle()
        // The confirm dialog is a child fragment of the fans list fragment, not of the activity.
        val dialog = fans.childFragmentManager.fragments.filterIsInstance<DelFansDia>().single()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "拉黑成功！" }
        // Confirming removes user 3's follow of me from the store.
        assertFalse(3 to me in backend.store.follows)
    }
}
