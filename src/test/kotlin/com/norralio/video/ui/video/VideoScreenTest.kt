package com.norralio.video.ui.video

import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.norralio.video.AppTest
import com.norralio.video.biz.LiveBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.model.UserBean
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.video.act.VideoAct
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.Video

/** Base of the tests that open videos in the player: videos made on the backend, the player opened on them. */
abstract class VideoScreenTest : AppTest() {
    @Before
    fun forgetCachedComments() {
        LiveBiz.cacheVideoId = ""
        LiveBiz.cacheVideoComment = mutableListOf()
        LiveBiz.cacheVideoParentComment = mutableListOf()
    }

    @After
    fun leaveEditMode() {
        LiveBiz.isEdit = false
    }

    /** Lets requests answer, then runs [ms] of frames that lay the dialogs' lists out. */
    fun draw(ms: Long = 100) {
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun newVideo(id: String, owner: Int) =
        Video().apply { this.id = id; user_id = owner; status = 1; title = "视频$id" }.also { backend.store.videos += it }

    /**
     * The player on [videos] from the first, opened as a list screen opens it ([diaType] as MineChildFra passes it), or
     * a comment notice at [commentId].
     */
    fun openVideos(vararg videos: Video, diaType: Int = 0, commentId: Int = 0): VideoAct {
        val beans = videos.map { video ->
            ShortVideoBean().apply {
                id = video.id
                user_id = video.user_id.toString()
                title = video.title
                play_url = video.play_url
                is_top = video.is_top
                user = UserBean().apply { nick_name = backend.store.userById(video.user_id.toString())!!.nickname }
                comment_num = backend.store.comments.countOf(video.id)
            }
        }
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        VideoAct.start(host, beans.toMutableList(), 0, dia_type = diaType, comment_id = commentId)
        return Robolectric.buildActivity(VideoAct::class.java, shadowOf(host).nextStartedActivity).setup()
            .get().also { settle() }
    }

    inline fun <reified T : DialogFragment> dialog(act: VideoAct): T =
        act.supportFragmentManager.fragments.filterIsInstance<T>().last()
}
