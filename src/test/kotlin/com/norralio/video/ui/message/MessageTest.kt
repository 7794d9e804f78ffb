/*
 * Checks the message screens against messages the test adds to the backend store for user 2, the
 * user loginAs signs in. Counts travel from the main screen's badge into MessageDetailAct as a
 * msg_count extra and show in its title. Reading a row lowers that title count once and marks the
 * message read in the store, and the main screen's badge then hides. row and idleUntil wait for
 * lists filled by requests answered off the main thread. The system list marks everything it loads
 * as read, and a follow row can follow back.
 */
package com.norralio.video.ui.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.message.act.MessageDetailAct
import com.norralio.video.ui.message.act.SystemMessageAct
import com.norralio.video.ui.video.act.VideoAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Messages

@RunWith(RobolectricTestRunner::class)
class MessageTest : AppTest() {

    /**
     * Unread count the store keeps for user 2 in the given branch.
     */
    private fun unread(branch: Int) = backend.store.messages.unread(2, branch)

    /**
     * Waits until the list has bound a holder at that position, since its data arrives by a
     * request answered off the main thread.
     */
    private fun row(act: MessageDetailAct, position: Int): View {
        idleUntil { act.rv.findViewHolderForAdapterPosition(position) != null }
        return act.rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aCommentOnMyVideoShowsInTheCommentBranchAndOpensTheVideoAtThatComment() {
        loginAs("13800000002")
        // One comment from user 3 on video 101, comment 7, so the comment branch has exactly one
        // unread.
        backend.store.messages.add(2, Messages.COMMENT, backend.now(), actor = 3, video = "101", comment = 7, content = "拍得真好")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_message).performClick()
        // The badge shows only after the unread counts answer; both it and the view_msg dot must
        // be visible.
        idleUntil { main.findViewById<TextView?>(R.id.tv_comment_count)?.visibility == View.VISIBLE }
        assertEquals("1", main.findViewById<TextView>(R.id.tv_comment_count).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_msg).visibility)

        main.findViewById<View>(R.id.ll_comment).performClick()
        // Builds the detail screen from the intent the comment entry started, carrying the branch
        // and count.
        val detail = Robolectric.buildActivity(MessageDetailAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val first = row(detail, 0)
        // The title joins the branch name with the count passed in, here 1.
        assertEquals("评论1", detail.titleBar!!.tv_title.text.toString())
        assertTrue(texts(first).containsAll(listOf("厨房小白", "拍得真好", "评论了你的作品")))

        first.performClick()
        idleUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val video = shadowOf(detail).nextStartedActivity
        assertEquals(VideoAct::class.java.name, video.component!!.className)
        // The video screen gets a list holding only video 101, parent_id 0 for a top-level comment
        // and comment_id 7 to scroll to.
        assertEquals("101", (video.getSerializableExtra("data") as List<*>).filterIsInstance<ShortVideoBean>().single().id)
        assertEquals(0, video.getIntExtra("parent_id", -1))
        assertEquals(7, video.getIntExtra("comment_id", -1))

        // The title drops its count once the read is recorded; the store then holds 0, and the
        // main badge and dot hide.
        idleUntil { detail.titleBar!!.tv_title.text.toString() == "评论" }
        assertEquals(0, unread(Messages.COMMENT))
        idleUntil { main.findViewById<TextView>(R.id.tv_comment_count).visibility == View.GONE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.view_msg).visibility)
    }

    @Test
    fun readingANoticeTwiceLowersTheCountOnceAndTheSystemListReadsAllItLoads() {
        loginAs("13800000002")
        // The second message is 1000 ms newer and replies to comment 7, so it sorts first and
        // shows the reply text.
        backend.store.messages.add(2, Messages.COMMENT, backend.now() - 1000, actor = 3, video = "101", comment = 7, content = "第一条")
        backend.store.messages.add(2, Messages.COMMENT, backend.now(), actor = 1, video = "101", comment = 8, firstComment = 7, content = "第二条")
        val detail = Robolectric.buildActivity(MessageDetailAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), MessageDetailAct::class.java)
                .putExtra("branch", Messages.COMMENT).putExtra("msg_count", "2")).setup().get()
        val newest = row(detail, 0)
        assertTrue(texts(newest).containsAll(listOf("第二条", "回复了你的评论")))
        newest.performClick()
        // The first tap lowers the title from 2 to 1; tapping the same row again changes neither
        // the title nor the store's count of 1.
        idleUntil { detail.titleBar!!.tv_title.text.toString() == "评论1" }
        newest.performClick()
        settle()
        assertEquals("评论1", detail.titleBar!!.tv_title.text.toString())
        assertEquals(1, unread(Messages.COMMENT))

        backend.store.messages.add(2, Messages.SYSTEM, backend.now(), title = "审核通过", content = "你的作品已通过审核")
        backend.store.messages.add(2, Messages.SYSTEM, backend.now(), title = "活动通知", content = "新人有礼")
        val system = Robolectric.buildActivity(SystemMessageAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), SystemMessageAct::class.java)
                .putExtra("branch", Messages.SYSTEM)).setup().get()
        // Waits for both conditions together: every system message loaded is read in the store and
        // both are in the adapter.
        idleUntil { unread(Messages.SYSTEM) == 0 && system.adapter.data.size == 2 }
        idleUntil { system.rv.findViewHolderForAdapterPosition(0) != null }
        // Each system row's toggle starts collapsed and flips its label when tapped.
        val toggle = system.rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_msg_system_read)
        assertEquals("展开", toggle.text.toString())
        toggle.performClick()
        assertEquals("收起", toggle.text.toString())
    }

    @Test
    fun aFollowRowsButtonFollowsBack() {
        loginAs("13800000002")
        // follows holds (follower, followee) pairs: user 3 already follows user 2, and 2 does not
        // follow 3.
        backend.store.follows += 3 to 2
        backend.store.messages.add(2, Messages.FOLLOW, backend.now(), actor = 3)
        val detail = Robolectric.buildActivity(MessageDetailAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), MessageDetailAct::class.java)
                .putExtra("branch", Messages.FOLLOW).putExtra("msg_count", "1")).setup().get()
        // The follow button shows because user 2 does not yet follow user 3.
        val follow = row(detail, 0).findViewById<View>(R.id.ll_msg_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "关注成功！" }
        assertTrue(2 to 3 in backend.store.follows)
        // Rebinding row 0 after the follow shows the followed state in place of the button.
        detail.adapter.notifyItemChanged(0)
        assertEquals(View.VISIBLE, row(detail, 0).findViewById<View>(R.id.ll_msg_followed).visibility)
    }
}
