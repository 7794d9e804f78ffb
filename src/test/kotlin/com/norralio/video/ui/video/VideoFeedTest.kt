/*
 * Drives the home video feed, the single-video screen and the test feed against the backend's
 * seeded videos. It checks which videos each feed lists and which page's player plays, how likes
 * and follows update and roll back, paging and pull-to-refresh, and the daily watch task. Feeds
 * are VideoFra instances found among the home fragment's children by video_type, 1 for the
 * recommended feed and 2 for the follow feed. The current page of the ViewPager inside decides
 * which entry's vodPlayer becomes mVodPlayer. Static positions on HomeFra and MainActivity and
 * LiveBiz's video info outlive a test, so onTheVideoTab resets them before each one.
 */
package com.norralio.video.ui.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.jaren.lib.view.LikeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.user.act.PhoneLoginAct
import com.norralio.video.ui.user.fra.MineOtherFra
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.ui.video.fra.AllVideoFra
import com.norralio.video.ui.video.fra.HomeFra
import com.norralio.video.ui.video.fra.TestPlayShortVideoView
import com.norralio.video.ui.video.fra.TestVideoFra
import com.norralio.video.ui.video.fra.VideoFra
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Video
import server.WatchDay
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoFeedTest : AppTest() {

    @Before
    fun onTheVideoTab() {
        // System properties outlive a test, so this one is cleared before each.
        System.clearProperty("shanyan.phone")
        HomeFra.currentPosition = 0
        MainActivity.currentPosition = 0
        LiveBiz.clearVideoInfo()
    }

    /**
     * Only the type 1 feed is waited on for data; the follow feed can legitimately stay empty.
     */
    private fun mainFeed(type: Int = 1): Pair<MainActivity, VideoFra> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val feed = main.homeFra.childFragmentManager.fragments.filterIsInstance<VideoFra>().single { it.video_type == type }
        if (type == 1) idleUntil { feed.dataList.isNotEmpty() }
        settle()
        return main to feed
    }

    private fun click(view: View) {
        // Every tap first lets a second of looper time pass, so two taps are never closer than
        // that in the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    private fun likeCount(feed: VideoFra) = feed.playShortVideoView!!.findViewById<TextView>(R.id.tv_love_num).text.toString()

    private fun likeView(feed: VideoFra) = feed.playShortVideoView!!.findViewById<LikeView>(R.id.like_love)

    private fun video(id: String) = backend.store.videos.single { it.id == id }

    @Test
    fun theRecommendedFeedShowsTheServersVideosAndPlaysTheCurrentOne() {
        val (_, feed) = mainFeed()
        // Approved public videos, newest first: not the pending 104, the private 105 or the rejected 107.
        assertEquals(listOf("108", "106", "103", "102", "101"), feed.dataList.map { it.id })
        val page = feed.playShortVideoView!!
        assertTrue(texts(page).containsAll(listOf("@山野行者", "夜里的星空延时", "#风景", "3")))
        // The first entry's player is the feed's current one and plays, and no other entry's
        // player does.
        assertSame(feed.dataList[0].vodPlayer, feed.mVodPlayer)
        assertTrue(feed.mVodPlayer!!.isPlaying)
        assertTrue(feed.dataList.drop(1).none { it.vodPlayer?.isPlaying == true })
        // Playing video 108 has raised its play count on the backend.
        assertTrue(video("108").play_num > 0)
    }

    @Test
    fun aLikeTogglesAndItsCountFollowsTheServer() {
        val me = loginAs("13800000009")
        // The list comes through the app's own API, so VideoAct gets data in the shape it reads.
        val list = liveApi.shortVideoInfo("103").blockingFirst().data!!.list
        // A bare activity acts as the caller of VideoAct.start, and the intent it records is used
        // to build the screen.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoAct.start(from, list, 0)
        val act = Robolectric.buildActivity(VideoAct::class.java, shadowOf(from).nextStartedActivity).setup().get()
        settle()
        val feed = act.supportFragmentManager.fragments.filterIsInstance<VideoFra>().single()
        // Video 103 starts with 8 likes.
        assertEquals("8", likeCount(feed))

        click(likeView(feed))
        // The count follows the server's answer: 9 after the like, then 8 again after the second
        // tap.
        idleUntil { likeCount(feed) == "9" }
        assertTrue(likeView(feed).isChecked)
        assertTrue(me.user_id.toInt() to "103" in backend.store.videoLikes)

        click(likeView(feed))
        idleUntil { likeCount(feed) == "8" }
        assertFalse(likeView(feed).isChecked)
        assertEquals(8, video("103").like_num)
    }

    /** A drag of (dx, dy) across the middle of [view], in ten moves. */
    private fun drag(view: View, dx: Float, dy: Float) {
        // The drag starts at the view's centre; with ten moves each step covers a tenth, so a dy
        // of -300 moves 30 px up every 10 ms.
        val (x, y) = view.width / 2f to view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        // The host draws no frames by itself: the pager settles as these frames are drawn.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        // 40 rounds of 20 ms give the pager 800 ms of frames to finish its scroll.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            view.draw(canvas)
        }
    }

    @Test
    fun aVerticalDragTurnsTheFeedAndAHorizontalOneShowsTheAuthorWhoseUnfollowResetsTheButton() {
        val me = loginAs("13800000009").user_id.toInt()
        val (main, feed) = mainFeed()
        val screen = main.window.decorView
        // A 300 px upward drag turns the feed to page 1 and hands the player to that entry, while
        // the main pager stays at position 0.
        drag(screen, 0f, -300f)
        assertEquals(1, feed.requireView().findViewById<ViewPager>(R.id.vp).currentItem)
        assertSame(feed.dataList[1].vodPlayer, feed.mVodPlayer)
        assertEquals(0, MainActivity.currentPosition)

        val follow = feed.playShortVideoView!!.findViewById<TextView>(R.id.bt_follow)
        click(follow)
        assertEquals("已关注", follow.text.toString())
        idleUntil { me to 1 in backend.store.follows }
        // A 250 px leftward drag turns the main pager to position 1, which shows the author's page
        // in mineOtherFra.
        drag(screen, -250f, 0f)
        assertEquals(1, MainActivity.currentPosition)
        val author = main.mineOtherFra.requireView()
        idleUntil { author.findViewById<View>(R.id.tv_unfollow).visibility == View.VISIBLE }
        assertEquals("有播小助手", author.findViewById<TextView>(R.id.tv_name).text.toString())
        // Unfollowing on the author's page resets the feed's button to +关注 and clears its selected
        // state.
        click(author.findViewById(R.id.tv_unfollow))
        idleUntil { follow.text.toString() == "+关注" }
        assertFalse(follow.isSelected)

        // A follow made on the author's page hides the feed's button; the unfollow shows it again.
        click(author.findViewById(R.id.tv_follow))
        idleUntil { follow.visibility == View.INVISIBLE }
        click(author.findViewById(R.id.tv_unfollow))
        idleUntil { me to 1 !in backend.store.follows && follow.visibility == View.VISIBLE }
        assertEquals("+关注", follow.text.toString())
    }

    @Test
    fun theAvatarInAVideoFromAUsersWorksOpensTheirPage() {
        loginAs("13800000009")
        val page = Robolectric.buildActivity(MineOtherAct::class.java, Intent().putExtra("id", "2")).setup().get()
        val profile = page.supportFragmentManager.fragments.filterIsInstance<MineOtherFra>().single()
        // The works list is read only after the profile has its user.
        idleUntil { profile.userBean != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // fraList[0] holds the user's works, and its first row opens VideoAct.
        val works = profile.fraList[0]
        idleUntil { works.adapter.data.isNotEmpty() }
        works.rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val act = Robolectric.buildActivity(VideoAct::class.java, shadowOf(page).nextStartedActivity).setup().get()
        settle()
        // The avatar on the video page opens MineOtherAct for owner 2 and passes the id as a
        // string.
        click(act.supportFragmentManager.fragments.filterIsInstance<VideoFra>().single().playShortVideoView!!.findViewById(R.id.iv_head))
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MineOtherAct::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("id"))
    }

    @Test
    fun aFailedLikeReverts() {
        loginAs("13800000009")
        val (_, feed) = mainFeed()
        // With 108 at status 2 the server refuses the like. The heart checks at once and unchecks
        // when the error returns, and the count stays 3 on screen and on the server.
        video("108").status = 2
        click(likeView(feed))
        assertTrue(likeView(feed).isChecked)
        idleUntil { !likeView(feed).isChecked }
        assertEquals("视频不存在或已删除", ShadowToast.getTextOfLatestToast())
        assertEquals("3", likeCount(feed))
        assertEquals(3, video("108").like_num)
    }

    @Test
    fun pageOneReplacesAndPageTwoAppends() {
        // Twelve more approved videos, ids 200 to 211 with created_at 0 to 11, sort after the
        // seeded ones. With the five seeded public videos that makes 17, and page one holds 10:
        // 108 to 101, then 211 to 207.
        repeat(12) { i -> backend.store.videos += Video().apply { id = "${200 + i}"; user_id = 3; status = 1; play_url = "v$i.mp4"; created_at = i.toLong() } }
        val (_, feed) = mainFeed()
        val vp = feed.requireView().findViewById<ViewPager>(R.id.vp)
        assertEquals(10, feed.dataList.size)

        // Two pages before the end the next page loads, with a draw ad at its front. The page on
        // show keeps its player, which would start over if the page were built again.
        vp.setCurrentItem(7, false)
        val watching = feed.dataList[7].vodPlayer
        idleUntil { feed.dataList.size > 10 }
        // Index 10 holds the draw ad, ahead of the second page's videos.
        assertNotNull(feed.dataList[10].ad)
        assertSame(watching, feed.dataList[7].vodPlayer)
        // After the ad come the remaining seven, 206 down to 200, for 18 entries in all.
        assertEquals(listOf("206", "205", "204", "203", "202", "201", "200"), feed.dataList.drop(11).map { it.id })

        // A newer video, far above the others' created_at, that only the refresh can bring in.
        backend.store.videos += Video().apply { id = "300"; user_id = 2; status = 1; play_url = "new.mp4"; created_at = 1800000000 }
        // Back to the first video, one swipe at a time, and pull it down.
        for (i in 6 downTo 0) {
            vp.setCurrentItem(i, false)
            settle(50)
        }
        // Entry 1's player is kept so it can be checked after the refresh replaces the list.
        val next = feed.dataList[1].vodPlayer!!
        val srl = feed.requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        // A pull from y 100 to 600 on the refresh layout reloads page one.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
        // Page one replaces the 18 entries instead of appending: 10 entries, led by the new video
        // 300.
        idleUntil { feed.dataList.size == 10 }
        assertEquals(listOf("300", "108", "106", "103", "102", "101", "211", "210", "209", "208"), feed.dataList.map { it.id })
        // The replaced pages' players are stopped: they no longer play.
        next.resume()
        assertFalse(next.isPlaying)
    }

    /** The 关注 feed, as the first selection of its tab loads it. */
    private fun followFeed(): Pair<MainActivity, VideoFra> {
        // The type 2 feed is taken without waiting for data, then page 0 of vp_video is selected,
        // which the feed loads on.
        val (main, feed) = mainFeed(2)
        val allVideoFra = main.homeFra.childFragmentManager.fragments.filterIsInstance<AllVideoFra>().single()
        allVideoFra.requireView().findViewById<ViewPager>(R.id.vp_video).currentItem = 0
        settle()
        return main to feed
    }

    @Test
    fun theFollowFeedAsksLoggedOutUsersToLogIn() {
        val (main, feed) = followFeed()
        // Logged out, the follow feed shows a login prompt, and the main screen has started
        // PhoneLoginAct.
        assertTrue(texts(feed.requireView()).containsAll(listOf("登录后查看你关注的人的视频", "登录")))
        assertEquals(PhoneLoginAct::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFollowFeedShowsTheVideosOfFollowedUsersOrSaysThereAreNone() {
        val me = loginAs("13800000009")
        val (_, empty) = followFeed()
        // With no follows the feed shows the no-videos text and its list stays empty.
        assertTrue(texts(empty.requireView()).contains("你关注的人还没有发布视频"))
        assertTrue(empty.dataList.isEmpty())

        // A follow of user 3 is added to the store and the screen is rebuilt to load it.
        backend.store.follows += me.user_id.toInt() to 3
        val (_, feed) = followFeed()
        // Of user 3's videos only the approved one: not the pending 104 or the rejected 107.
        idleUntil { feed.dataList.isNotEmpty() }
        assertEquals(listOf("103"), feed.dataList.map { it.id })
        assertFalse(texts(feed.requireView()).contains("你关注的人还没有发布视频"))
    }

    @Test
    fun watchingCountsTheFirstSecondsOfEachVideoTowardTheDailyTask() {
        val me = loginAs("13800000001")
        // Today's watch record starts at progress 1 on the backend.
        backend.store.watchDays[me.user_id.toInt() to backend.store.today()] = WatchDay().apply { current_progress = 1 }
        val (_, feed) = mainFeed()
        val vp = feed.requireView().findViewById<ViewPager>(R.id.vp)
        // The task panel loads with the start: the server's progress, the task not yet taken.
        assertEquals(View.VISIBLE, feed.requireView().findViewById<View>(R.id.cl_task).visibility)
        // The panel shows the server's progress and the 领任务 赚金币 text while the task is not yet
        // taken.
        assertEquals("领任务 赚金币", feed.requireView().findViewById<TextView>(R.id.tv_task_sub).text.toString())
        assertEquals(1, LiveBiz.current_progress)
        LiveEventBus.get<Any>("token_exchange").post(true)
        // Each 15 s video counts until it has played through, 14.5 s: 4 x 14.5 + 2 s of the fifth make 60 s.
        for (i in 0 until 5) {
            vp.setCurrentItem(i, false)
            // A next page that the selection asks for is in before the video plays on.
            idleUntil { !feed.isLoading }
            // 20 s is past the 14.5 s counted for each of the first four videos; 3 s on the fifth
            // covers the last 2 s needed for 60 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(if (i < 4) 20 else 3))
        }
        // Reaching 60 s moves the server's progress from 1 to 2, which LiveBiz and the panel then
        // show as 2/5.
        idleUntil { backend.store.watchDays[me.user_id.toInt() to backend.store.today()]?.current_progress == 2 }
        assertEquals(2, LiveBiz.current_progress)
        assertEquals("还有3分钟的奖励", feed.requireView().findViewById<TextView>(R.id.tv_task_sub).text.toString())
        assertEquals("2/5", feed.requireView().findViewById<TextView>(R.id.tv_task_progres).text.toString())
    }

    @Test
    fun theTestFeedShowsTheServersVideosOverTheSamePlayer() {
        // A like by this user on 108 is seeded, so the first page shows its heart checked.
        backend.store.videoLikes += loginAs("13800000009").user_id.toInt() to "108"
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fra = TestVideoFra.newInstance()
        // The fragment is attached to a bare FragmentActivity, without the main screen around it.
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, fra).commitNow()
        val vp = fra.requireView().findViewById<ViewPager>(R.id.vp)
        idleUntil { vp.childCount > 0 }
        // The pager's children are not kept in page order, so the page is picked by its id, 0 for
        // the first page.
        val page = (0 until vp.childCount).map { vp.getChildAt(it) as TestPlayShortVideoView }.single { it.id == 0 }
        assertTrue(texts(page).containsAll(listOf("@山野行者", "夜里的星空延时")))
        assertTrue(page.findViewById<LikeView>(R.id.like_love).isChecked)
        idleUntil { page.data.vodPlayer!!.isPlaying }

        // The next video plays, without its cover, in place of the first.
        vp.setCurrentItem(1, false)
        settle()
        // After the switch, the page with id 1 plays and the first page's player has stopped.
        val next = (0 until vp.childCount).map { vp.getChildAt(it) as TestPlayShortVideoView }.single { it.id == 1 }
        assertTrue(next.data.vodPlayer!!.isPlaying)
        assertFalse(page.data.vodPlayer!!.isPlaying)
        assertEquals(View.GONE, next.findViewById<View>(R.id.iv_cover).visibility)
        // Removing the fragment stops the player of the page on show.
        act.supportFragmentManager.beginTransaction().remove(fra).commitNow()
        assertFalse(next.data.vodPlayer!!.isPlaying)
    }
}
