/*
 * Robolectric tests cover a video's comment list dialog, its composer, replies, @-mentions,
 * paging, and the older comment sheet, against the backend's comment store. Each test seeds videos
 * and comments directly into the store, opens VideoAct through openVideos(), then taps through
 * CommentListDia and ReleaseCommentDia. It calls draw() between steps so that rows and dialogs
 * exist before they are read. Assertions compare the dialog's adapter rows, toasts, and the
 * store's comments, notices and likes.
 */
package com.norralio.video.ui.video

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norralio.video.R
import com.norralio.video.biz.LiveBiz
import com.norralio.video.model.CommentBean
import com.norralio.video.model.NewCommentListBean
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.ui.video.dia.CommentDia
import com.norralio.video.ui.video.dia.CommentListDia
import com.norralio.video.ui.video.dia.ReleaseCommentDia
import com.norralio.video.ui.video.fra.VideoFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Comment
import server.Video
import java.time.Duration

/** A video's comments, replies, @-mentions and the older comment sheet, against the backend. */
@RunWith(RobolectricTestRunner::class)
class CommentTest : VideoScreenTest() {

    /**
     * Gives the new comment the next id after the store's current count. Both parent-id arguments
     * take the parent's id for a reply and 0 for a top-level comment.
     */
    private fun comment(video: Video, user: Int, content: String, parent: Comment? = null): Comment {
        val comments = backend.store.comments.all
        return Comment(comments.size + 1, video.id, user, content, parent?.id ?: 0, parent?.id ?: 0, emptyList(),
            backend.now()).also { comments += it }
    }

    private fun openComments(act: VideoAct): CommentListDia {
        act.findViewById<View>(R.id.tv_comment_num).performClick()
        draw()
        return dialog(act)
    }

    /**
     * Only comment rows are kept; footers and other node types in the adapter are skipped.
     */
    private fun rows(dia: CommentListDia) = dia.adapter.data.filterIsInstance<NewCommentListBean.NewCommentBean>()

    /** Writes [text] in the open composer and sends it, then waits until the list shows it. */
    private fun post(act: VideoAct, list: CommentListDia, text: String) {
        draw()
        val release = dialog<ReleaseCommentDia>(act).requireView()
        // append keeps any text already in the box, such as a mention picked earlier.
        release.findViewById<EditText>(R.id.et_comment).append(text)
        release.findViewById<View>(R.id.iv_send).performClick()
        // The wait is on the list row, since later assertions read the list rather than a toast.
        idleUntil { rows(list).any { it.content == text } }
        draw()
    }

    /** Opens the older comment sheet in edit mode on [act]'s video and loads its list. */
    private fun openOlderSheet(act: VideoAct): CommentDia {
        LiveBiz.isEdit = true
        val sheet = CommentDia.newInstance()
        sheet.show(act.supportFragmentManager)
        draw()
        // loadListData() is called directly once the sheet's view exists.
        sheet.loadListData()
        draw()
        return sheet
    }

    @Test
    fun aCommentWithAnAtMentionGoesOnTopAndRaisesTheCount() {
        val me = loginAs("13900000011").user_id.toInt()
        // Following user 3 puts that user first in the @ picker.
        backend.store.follows += me to 3
        val video = newVideo("201", owner = 2)
        comment(video, 3, "第一条")
        val act = openVideos(video)
        val list = openComments(act)
        assertEquals("评论 1", list.requireView().findViewById<TextView>(R.id.tv_comment_count).text.toString())

        list.requireView().findViewById<View>(R.id.ll_send_comment).performClick()
        draw()
        val release = dialog<ReleaseCommentDia>(act)
        val input = release.requireView().findViewById<EditText>(R.id.et_comment)
        // Typing "@" opens the list of followed users to mention.
        input.append("@")
        draw()
        val people = release.requireView().findViewById<RecyclerView>(R.id.rv)
        assertEquals(View.VISIBLE, release.requireView().findViewById<View>(R.id.ll_at_user_list).visibility)
        people.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        input.append(" 拍得真好")
        release.requireView().findViewById<View>(R.id.iv_send).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "评论成功！" }
        draw()

        val top = rows(list)[0]
        // A picked mention is inserted as "@" plus the name, followed by \b, and the server
        // returns it in at_person.
        assertEquals("@厨房小白\b 拍得真好", top.content)
        assertEquals(listOf("厨房小白"), top.at_person!!.map { it.nick_name })
        assertEquals(listOf("第一条"), rows(list).drop(1).map { it.content })
        assertEquals("评论 2", list.requireView().findViewById<TextView>(R.id.tv_comment_count).text.toString())
        assertEquals("2", act.findViewById<TextView>(R.id.tv_comment_num).text.toString())
        // The owner hears of the comment (10), the mentioned user of the @ (12).
        assertEquals(listOf(2 to 10, 3 to 12), backend.store.comments.notices.map { it.user to it.branch })

        // The heart likes the comment on the server, a second tap takes it back.
        val heart = list.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.ll_comment_like)
        heart.performClick()
        idleUntil { backend.store.comments.likes.isNotEmpty() }
        heart.performClick()
        idleUntil { backend.store.comments.likes.isEmpty() }

        // The liked comment is not the reply target: the input writes a new comment on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.requireView().findViewById<View>(R.id.ll_send_comment).performClick()
        draw()
        val next = dialog<ReleaseCommentDia>(act).requireView()
        assertEquals("留下你的精彩评论吧", next.findViewById<EditText>(R.id.et_comment).hint.toString())
        next.findViewById<EditText>(R.id.et_comment).append("再说一句")
        next.findViewById<View>(R.id.iv_send).performClick()
        idleUntil { rows(list).size == 3 }
        // Each new comment goes on top, so the list is newest first.
        assertEquals(listOf("再说一句", "@厨房小白\b 拍得真好", "第一条"), rows(list).map { it.content })
    }

    @Test
    fun repliesOpenThreeAtATimeAndCollapse_andOwnCommentsCannotBeAnswered() {
        val me = loginAs("13900000012").user_id.toInt()
        val video = newVideo("202", owner = 2)
        val parent = comment(video, 3, "楼主")
        // The owner's eight replies sit under one parent. The user's own comment is added last and
        // so lists first.
        val replies = (1..8).map { comment(video, 2, "回复$it", parent) }
        comment(video, me, "我的评论")
        val act = openVideos(video)
        val list = openComments(act)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        // Replies start collapsed, so only the two top-level comments show.
        assertEquals(listOf("我的评论", "楼主"), rows(list).map { it.content })

        fun footer(): View {
            // The footer's adapter position shifts as replies open, so it is looked up again on
            // each call.
            val at = list.adapter.data.indexOfFirst { it is CommentListDia.RootFooterNode }
            rv.scrollToPosition(at)
            draw()
            return rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById(R.id.ll_comment_load_more)
        }
        fun label() = footer().findViewById<TextView>(R.id.tv_comment_load_more).text.toString()
        fun shownReplies() = rows(list).filter { it.parent_id != 0 }.map { it.content }
        assertEquals("展开查看8条回复", label())
        // Each tap opens three more replies: 3 shown with 5 left, then 6 with 2 left, then all 8
        // with the label switched to collapse.
        for ((shown, left) in listOf(3 to "展开查看5条回复", 6 to "展开查看2条回复", 8 to "收起")) {
            footer().performClick()
            draw()
            assertEquals(replies.take(shown).map { it.content }, shownReplies())
            assertEquals(left, label())
        }
        // A tap in the collapse state hides every reply and restores the full count.
        footer().performClick()
        draw()
        assertEquals(emptyList<String>(), shownReplies())
        assertEquals("展开查看8条回复", label())

        rv.scrollToPosition(0)
        draw()
        // Row 0 is the user's own comment; tapping it shows a toast and opens no composer.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        draw()
        assertEquals("不能回复自己!", ShadowToast.getTextOfLatestToast())
        assertTrue(act.supportFragmentManager.fragments.none { it is ReleaseCommentDia })
    }

    @Test
    fun aNoticeOpensTheCommentsOnThePagersOwnPageAndClosingStopsEveryPlayer() {
        loginAs("13900000014")
        val video = newVideo("204", owner = 2).apply { play_url = "204.mp4" }
        val first = comment(video, 3, "第一条")
        // Passing commentId makes the screen open with the comment list already shown.
        val act = openVideos(video, newVideo("205", owner = 2).apply { play_url = "205.mp4" }, commentId = first.id)
        draw()
        assertEquals(listOf("第一条"), rows(dialog(act)).map { it.content })
        // The pager's two pages, and no page built apart from it.
        assertEquals(2, act.findViewById<ViewPager>(R.id.vp).childCount)

        val feed = act.supportFragmentManager.fragments.filterIsInstance<VideoFra>().single()
        // The players are taken from the feed's data list before it is removed, so they can still
        // be checked afterwards.
        val players = feed.dataList.map { it.vodPlayer!! }
        act.supportFragmentManager.beginTransaction().remove(feed).commitNow()
        // Even after resume() is called on them, no player of the removed feed plays.
        players.forEach { it.resume() }
        assertTrue(players.none { it.isPlaying })
    }

    @Test
    fun aDeletedCommentCannotBeDeletedTwice() {
        val me = loginAs("13900000013").user_id.toInt()
        val video = newVideo("203", owner = 2)
        comment(video, me, "说错了")
        val act = openVideos(video)
        val sheet = openOlderSheet(act)
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rv)

        fun delete() {
            // draw(600) gives the sheet more time than a plain draw before its row is looked for.
            draw(600)
            // The sheet's rows come with the backend's answer, which may take longer than one draw.
            idleUntil { draw(); rv.findViewHolderForAdapterPosition(0) != null }
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_del).performClick()
            draw()
            // The last fragment added is the confirm dialog; its right button confirms the delete.
            act.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.tv_right).performClick()
            draw()
        }
        delete()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The row stays in place with its content replaced, and the backend's count for the video
        // drops to zero.
        assertEquals("该评论已被删除", (sheet.adapter.data[0] as CommentBean.Comment).content)
        assertEquals(0, backend.store.comments.countOf(video.id))
        delete()
        // A second delete of the same comment shows the deleted-comment text as its toast instead
        // of the success message.
        assertEquals("该评论已被删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReplyGoesUnderTheCommentAnswered_andTheInputBarAnswersTheTarget() {
        loginAs("13900000014")
        val video = newVideo("204", owner = 2)
        val first = comment(video, 3, "甲")
        comment(video, 2, "甲的回复", first)
        val second = comment(video, 3, "乙")
        comment(video, 2, "乙的回复", second)
        val act = openVideos(video)
        val list = openComments(act)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        fun row(at: Int): View {
            rv.scrollToPosition(at)
            draw()
            return rv.findViewHolderForAdapterPosition(at)!!.itemView
        }
        // Finds the footer of one parent's replies by its parentId.
        fun footer(of: Comment) = row(list.adapter.data.indexOfFirst { it is CommentListDia.RootFooterNode && it.parentId == of.id })
        fun rowOf(content: String) = row(list.adapter.data.indexOf(rows(list).single { it.content == content }))

        // A tap beside a footer's button does nothing; its button opens the replies.
        footer(first).performClick()
        // Opening 乙's replies first shifts 甲's footer, so each footer is looked up again by its
        // parent.
        for (parent in listOf(second, first)) {
            footer(parent).findViewById<View>(R.id.ll_comment_load_more).performClick()
            draw()
        }
        assertEquals(listOf("乙", "乙的回复", "甲", "甲的回复"), rows(list).map { it.content })

        // A new reply is inserted right after the row answered: after 乙的回复 when that reply is
        // tapped, and right after 甲 when 甲's reply button is tapped.
        rowOf("乙的回复").performClick()
        post(act, list, "回乙")
        rowOf("甲").findViewById<View>(R.id.tv_comment_reply).performClick()
        post(act, list, "回甲")
        assertEquals(listOf("乙", "乙的回复", "回乙", "甲", "回甲", "甲的回复"), rows(list).map { it.content })

        // The input bar answers the comment last answered.
        list.requireView().findViewById<View>(R.id.ll_send_comment).performClick()
        post(act, list, "再回甲")
        assertEquals(first.id, backend.store.comments.all.last().parent)
    }

    @Test
    fun theNextPageStartsAfterANewComment() {
        loginAs("13900000015")
        val video = newVideo("205", owner = 2)
        (1..10).forEach { comment(video, 3, "评论$it") }
        val act = openVideos(video)
        val list = openComments(act)
        list.requireView().findViewById<View>(R.id.ll_send_comment).performClick()
        post(act, list, "新评论")

        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        rv.scrollToPosition(rows(list).size - 1)
        draw()
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, y) -> list.requireView().findViewById<View>(R.id.srl).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        draw()
        // The next page must neither repeat nor skip a comment after the new one shifted the list:
        // the new comment and all ten older ones appear once each, newest first.
        assertEquals(listOf("新评论") + (10 downTo 1).map { "评论$it" }, rows(list).map { it.content })
    }

    @Test
    fun aMentionCanBePickedAtTheStartAndMadeAgainOnceDeleted() {
        val me = loginAs("13900000016").user_id.toInt()
        backend.store.follows += me to 3
        val act = openVideos(newVideo("206", owner = 2))
        openComments(act).requireView().findViewById<View>(R.id.ll_send_comment).performClick()
        draw()
        val release = dialog<ReleaseCommentDia>(act).requireView()
        val input = release.findViewById<EditText>(R.id.et_comment)
        fun pick() {
            draw()
            release.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        input.append("@")
        // With the cursor moved to 0, the picked mention goes in before the typed "@", which stays
        // as plain text after it.
        input.setSelection(0)
        pick()
        assertEquals("@厨房小白\b@", input.text.toString())

        input.text.clear()
        input.append("@")
        pick()
        // With the cursor after "@", the picked name takes the place of that "@" instead of adding
        // another.
        assertEquals("@厨房小白\b", input.text.toString())
        // Deleting the \b selects the mention, the next deletion takes it.
        input.append("好")
        // Index 5 is the \b after "@厨房小白", which is five characters, at indices 0 to 4.
        input.text.delete(5, 6)
        input.text.delete(input.selectionStart, input.selectionEnd)
        assertEquals("好", input.text.toString())
        // The mention is picked again and goes in front of 好.
        pick()
        assertEquals("@厨房小白\b好", input.text.toString())
    }

    @Test
    fun theOlderSheetLoadsTheNextRepliesAndDeletesAfterItCloses() {
        val me = loginAs("13900000017").user_id.toInt()
        val video = newVideo("207", owner = 2)
        val parent = comment(video, me, "楼主")
        (1..12).forEach { comment(video, 2, "回复$it", parent) }
        val act = openVideos(video)
        val sheet = openOlderSheet(act)
        fun row() = sheet.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView
        // Two taps on the more row load further replies, after which all twelve are in the
        // parent's child list, compared as sorted sets because their order is not fixed.
        repeat(2) {
            row().findViewById<View>(R.id.ll_more).performClick()
            draw()
        }
        val top = sheet.adapter.data[0] as CommentBean.Comment
        assertEquals((1..12).map { "回复$it" }.sorted(), top.child.list.map { it.content }.sorted())

        row().findViewById<View>(R.id.tv_del).performClick()
        draw()
        act.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.tv_right).performClick()
        // The sheet is dismissed before drawing, and the delete still completes and updates the
        // comment object held above.
        sheet.dismiss()
        draw()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("该评论已被删除", top.content)
    }
}
