/*
 * Drives the short-video publish flow under Robolectric against the backend from AppTest, then
 * checks what the backend stored. It covers picking a file from the media store, recording one,
 * and filling in title, label, privacy and location. It also checks how approving or rejecting the
 * video changes the stored record. Robolectric records started activities without launching them,
 * so each screen is built by hand from the intent the one before it started: main screen, empty
 * editor, chooser dialog, picker, filled editor. publishResult and editWithVideo skip picking and
 * recording by handing the editor a finished upload result and a length in seconds. FakeGeocoder's
 * answer sits in a companion object, so its value outlives a test, and the location test sets it
 * before each tap.
 */
package com.norralio.video.ui.video

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.labels.LabelsView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.video.act.EditShortVideoAct
import com.norralio.video.ui.video.act.TCVideoPickerActivity
import com.norralio.video.ui.video.act.VideoRecordActivity
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import server.review
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URL
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PublishTest : AppTest() {

    /**
     * Builds an upload result whose video and cover URLs sit under the backend's files path, so
     * any later fetch of them reaches the test backend.
     */
    private fun publishResult() = TXUGCPublishTypeDef.TXPublishResult().apply {
        videoId = "vod1"
        videoURL = backend.url + "files/v.mp4"
        coverURL = backend.url + "files/c.jpg"
    }

    /**
     * Opens the editor as if an upload had finished. The result travels as the VIDEOBEAN extra and
     * the length in seconds as VIDEOTIME, and setup() takes the activity through create, start and
     * resume before it is returned.
     */
    private fun editWithVideo(seconds: Int) = Robolectric.buildActivity(
        EditShortVideoAct::class.java,
        Intent(RuntimeEnvironment.getApplication(), EditShortVideoAct::class.java)
            .putExtra(EditShortVideoAct.VIDEOBEAN, publishResult()).putExtra(EditShortVideoAct.VIDEOTIME, seconds)
    ).setup().get()

    @Test
    fun pickAVideoTitleAndLabelPublishThenReviewPutsItInTheFeed() {
        // The backend's own user record is fetched so the later checks can compare its id and read
        // its JSON counters.
        val user = backend.store.userById(loginAs("13900000031").user_id)!!
        // UserBiz holds this flag as shared state, so it is set before any screen is built.
        UserBiz.isAuth = true
        val app = RuntimeEnvironment.getApplication()
        // The picker reads the media store, and the permission must be granted on the shadow
        // application before the picker is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // 2048 bytes counting upward and wrapping through toByte (index 127 gives 127, index 128
        // gives -128, index 200 gives -56), so the byte-for-byte comparison at the end would catch
        // a truncated or reordered copy.
        val videoBytes = ByteArray(2048) { it.toByte() }
        // The device holds one video of 12.4 s.
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, "sunset.mp4")
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // The duration is in milliseconds; the editor later reports 12, so the 12 400 ms reach
            // it as whole seconds.
            put(MediaStore.Video.Media.DURATION, 12_400L)
        }
        // The insert returns the row's uri, which the picker lists as its only video.
        val uri = app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
        // Without a registered stream the resolver has no content for this uri; with it, opening
        // the picked video yields exactly videoBytes.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(videoBytes))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_release_video).performClick()
        // Robolectric only records the started intent; the editor is built from it here, and the
        // same pattern repeats for every later screen.
        val empty = Robolectric.buildActivity(EditShortVideoAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        empty.findViewById<View>(R.id.iv_short_video_cover).performClick()
        settle()
        // The cover tap shows a dialog fragment; single() fails the test if there are none or
        // several.
        val choose = empty.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        choose.findViewById<View>(R.id.tv_video_select).performClick()
        // Choosing to select a video finishes the empty editor, so the filled editor built later
        // is a fresh one.
        assertTrue(empty.isFinishing)

        val picker = Robolectric.buildActivity(TCVideoPickerActivity::class.java, shadowOf(empty).nextStartedActivity).setup().get()
        settle()
        val list = picker.findViewById<RecyclerView>(R.id.rv_video)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The title bar's right action confirms the chosen row; the next screen starts only after
        // asynchronous work, hence the wait for a started intent.
        picker.titleBar!!.tv_right.performClick()
        idleUntil { shadowOf(picker).peekNextStartedActivity() != null }

        val edit = Robolectric.buildActivity(EditShortVideoAct::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        assertEquals(12, edit.videoTime)
        val labels = edit.findViewById<LabelsView>(R.id.lv_labels)
        // Labels come from the backend after the screen is up, so the test waits for at least one
        // child before tapping the third.
        idleUntil { labels.childCount > 0 }
        edit.findViewById<EditText>(R.id.et_content).setText("海边的日落")
        // The label at index 2 is expected to come back as ",3" in tag_ids.
        labels.getChildAt(2).performClick()
        edit.findViewById<View>(R.id.tv_publish).performClick()
        // Publishing finishes the editor only after the backend has answered, so the success toast
        // and the stored video are checked after this wait.
        idleUntil { edit.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val video = backend.store.videos.last()
        // In order: owner, title, tag ids, length 12 s, not private (0), and status 0 until the
        // backend approves it.
        assertEquals(listOf(user.id, "海边的日落", ",3", 12, 0, 0),
            listOf(video.user_id, video.title, video.tag_ids, video.length, video.is_secret, video.status))
        // The play URL must serve the same 2048 bytes that were picked on the device, so the file
        // went through the upload unchanged.
        assertArrayEquals(videoBytes, URL(video.play_url).readBytes())
        // Publishing raises review_num in the user's JSON to 1.
        assertEquals(1, backend.store.userJson(user)["review_num"])

        // Approval sets status 1; with is_secret 0 that puts the video among the public, approved
        // ones, and review_num drops back to 0.
        backend.review(video.id, approve = true)
        assertTrue(video in backend.store.videos.filter { it.status == 1 && it.is_secret == 0 })
        assertEquals(0, backend.store.userJson(user)["review_num"])
    }

    @Test
    fun theRecorderKeepsToItsShortestAndLongestLengthsThenPublishes() {
        loginAs("13900000032")
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity::class.java)
            .putExtra("record_config_min_duration", 5 * 1000).putExtra("record_config_max_duration", 60 * 1000)
        val record = Robolectric.buildActivity(VideoRecordActivity::class.java, intent).setup().get()
        val button = record.findViewById<View>(R.id.tv_record)
        button.performClick()
        // After 2 s of looper time the second tap tries to stop, which is under the 5 s floor, so
        // the recorder shows the 至少录制5秒 toast and keeps going.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        button.performClick()
        assertEquals("至少录制5秒", ShadowToast.getTextOfLatestToast())

        // 59 more seconds make 61 s in all, past the 60 s cap, so the recorder has stopped on its
        // own: the button is disabled and the editor is being started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(button.isEnabled)
        idleUntil { shadowOf(record).peekNextStartedActivity() != null }
        val next = shadowOf(record).nextStartedActivity
        assertEquals(EditShortVideoAct::class.java.name, next.component!!.className)
        // VIDEOTIME carries the 60 s cap, not the 61 s the clock moved.
        assertEquals(60, next.getIntExtra(EditShortVideoAct.VIDEOTIME, 0))
        val result = next.getSerializableExtra(EditShortVideoAct.VIDEOBEAN) as TXUGCPublishTypeDef.TXPublishResult
        // The upload result points at a file the backend serves with content.
        assertTrue(URL(result.videoURL).readBytes().isNotEmpty())
    }

    @Test
    fun publishNeedsAVideoAndATitle() {
        loginAs("13900000033")
        // Built with no extras, the editor has no video; a title alone still gets the 请上传视频!
        // toast.
        val empty = Robolectric.buildActivity(EditShortVideoAct::class.java).setup().get()
        empty.findViewById<EditText>(R.id.et_content).setText("没有视频")
        empty.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("请上传视频!", ShadowToast.getTextOfLatestToast())

        val edit = editWithVideo(9)
        val publish = edit.findViewById<View>(R.id.tv_publish)
        // With a video but no title the publish button is disabled, and it then follows the title
        // field as text is set and cleared.
        assertFalse(publish.isEnabled)
        edit.findViewById<EditText>(R.id.et_content).setText("有")
        assertTrue(publish.isEnabled)
        edit.findViewById<EditText>(R.id.et_content).setText("")
        assertFalse(publish.isEnabled)
        // Once pending work has run, no video titled 没有视频 exists, so the refused tap sent nothing.
        settle()
        assertTrue(backend.store.videos.none { it.title == "没有视频" })
    }

    @Test
    fun aPrivatePostStaysPrivateAndARejectedOneKeepsItsReason() {
        loginAs("13900000034")
        val edit = editWithVideo(9)
        edit.findViewById<EditText>(R.id.et_content).setText("被拒的视频")
        // Tapping the switch makes the post private, and the text beside it changes to 私密.
        edit.findViewById<View>(R.id.switch_secret).performClick()
        assertEquals("私密", edit.findViewById<TextView>(R.id.tv_secret).text)
        edit.findViewById<View>(R.id.tv_publish).performClick()
        idleUntil { edit.isFinishing }
        val video = backend.store.videos.last()
        assertEquals(1, video.is_secret)

        // Rejection sets status 2 and stores the given reason in man_result_info.
        backend.review(video.id, approve = false, reason = "画面不清晰")
        assertEquals(listOf(2, "画面不清晰"), listOf(video.status, video.man_result_info))
    }

    /** The platform's geocoder, answering with [answer]. */
    @Implements(Geocoder::class)
    class FakeGeocoder {
        /**
         * Robolectric creates shadow instances itself, so the answer sits in the companion object
         * where tests can swap it; it defaults to no addresses.
         */
        companion object { var answer: () -> List<Address> = { emptyList() } }

        /**
         * Stands for Geocoder.getFromLocation, so whatever answer returns or throws reaches the
         * caller directly.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = answer()
    }

    @Test
    @Config(shadows = [FakeGeocoder::class])
    fun theLocationRowOutlivesAFailedLookupAndShowsAnAddressWithoutACity() {
        loginAs("13900000035")
        val app = RuntimeEnvironment.getApplication()
        // The location permission and a GPS fix at 39.9, 116.4 give the editor a position to look
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4 })
        val edit = editWithVideo(9)
        // The first lookup throws IOException, which the editor reports with the 获取地址失败 toast; the
        // row must still take a second tap afterwards.
        FakeGeocoder.answer = { throw IOException("offline") }
        edit.findViewById<View>(R.id.rv_location).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "获取地址失败" }

        // The address has only adminArea set and no locality, so the province is filled in and the
        // city stays empty.
        FakeGeocoder.answer = { listOf(Address(Locale.CHINA).apply { adminArea = "北京市" }) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        edit.findViewById<View>(R.id.rv_location).performClick()
        val label = edit.findViewById<TextView>(R.id.tv_location)
        idleUntil { label.text.toString() == "北京市" }
        // The row shows the province alone, and the editor's fields hold 北京市 and an empty city.
        assertEquals(listOf("北京市", ""), listOf(edit.province, edit.city))
    }
}
