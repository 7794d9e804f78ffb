/*
 * Exercises the video screen's more sheet and share sheet through VideoScreenTest's helpers.
 * newVideo and openVideos supply the videos and the VideoAct, and dialog<T>() returns the dialog
 * whose view each step reads. Each test taps a button on the screen and calls draw() so the
 * dialog's view exists. It then acts on that view and checks both the UI and the backend's store.
 */
package com.norralio.video.ui.video

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norralio.video.R
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.ui.video.dia.MoreDia
import com.norralio.video.ui.video.fra.VideoFra
import com.quasatro.norralio.ui.share.ShareVideoDia
import com.quasatro.norralio.ui.share.SharePosterDia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A video's actions (block, pin) and its share sheet and poster, against the backend. */
@RunWith(RobolectricTestRunner::class)
class VideoActionTest : VideoScreenTest() {

    /**
     * The MoreDia return type is what tells dialog() which dialog to fetch.
     */
    private fun openMore(act: VideoAct): MoreDia {
        act.findViewById<View>(R.id.tv_more).performClick()
        draw()
        return dialog(act)
    }

    /**
     * The pin row's label reads 置顶 before pinning and 取消置顶 after.
     */
    private fun pinLabel(more: MoreDia) = more.requireView().findViewById<TextView>(R.id.tv_video_is_top).text.toString()

    @Test
    fun aBlockedVideoLeavesTheList() {
        // The backend keys blocks by an Int user id paired with a String video id, so the login's
        // id is converted.
        val me = loginAs("13900000021").user_id.toInt()
        val first = newVideo("301", owner = 2)
        // The videos come from different owners, and after the block only 302 may remain in the
        // feed's dataList.
        val act = openVideos(first, newVideo("302", owner = 3))
        openMore(act).requireView().findViewById<View>(R.id.ll_video_block).performClick()
        draw()
        assertTrue(ShadowToast.showedToast("操作成功"))
        val feed = act.supportFragmentManager.fragments.filterIsInstance<VideoFra>().single()
        assertEquals(listOf("302"), feed.dataList.map { it.id })
        // The block is also recorded on the backend as the pair of this user and video 301.
        assertTrue(me to first.id in backend.store.videoBlocks)
    }

    @Test
    fun theOwnerPinsAVideoFromItsMoreSheet_andNobodyElseMay() {
        // This account succeeds in pinning owner 2's video, and the pin changes the label and the
        // backend's is_top.
        loginAs("13800000002")
        val video = newVideo("303", owner = 2)
        val more = openMore(openVideos(video, diaType = 1))
        assertEquals("置顶", pinLabel(more))
        more.requireView().findViewById<View>(R.id.ll_video_is_top).performClick()
        draw()
        assertEquals("取消置顶", pinLabel(more))
        // The test holds the backend's video object, so is_top is read straight from the store.
        assertEquals(1, video.is_top)

        // A different account on another owner-2 video is refused with a toast, and neither the
        // label nor is_top changes.
        loginAs("13900000022")
        val other = newVideo("304", owner = 2)
        val refused = openMore(openVideos(other, diaType = 1))
        refused.requireView().findViewById<View>(R.id.ll_video_is_top).performClick()
        draw()
        assertEquals("只能置顶自己的作品", ShadowToast.getTextOfLatestToast())
        assertEquals("置顶", pinLabel(refused))
        assertEquals(0, other.is_top)
    }

    @Test
    fun theShareSheetMakesAPosterWithTheQrCodeOfTheServersLink() {
        val me = backend.store.userById(loginAs("13900000023").user_id)!!
        val act = openVideos(newVideo("305", owner = 3))
        act.findViewById<View>(R.id.tv_share_num).performClick()
        draw()
        dialog<ShareVideoDia>(act).requireView().findViewById<View>(R.id.iv_share_qrcode).performClick()
        draw()
        val poster = dialog<SharePosterDia>(act).requireView()
        assertEquals("厨房小白", poster.findViewById<TextView>(R.id.tv_name).text.toString())
        // The second name line names the sharing user by nickname.
        assertEquals("分享者@${me.nickname}", poster.findViewById<TextView>(R.id.tv_name2).text.toString())
        // The QR image is read back pixel by pixel into an ARGB array that ZXing decodes;
        // PURE_BARCODE tells the reader the bitmap holds only the code.
        val qr = (poster.findViewById<ImageView>(R.id.iv_qrcode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The link is made from the backend's URL, the video id and the sharer's tbb_code.
        assertEquals("${backend.url}h5/share/video?video_id=305&code=${me.tbb_code}", link)
    }

    @Test
    fun sharingBeforeThePosterDataArrivesAsksToWait() {
        loginAs("13900000024")
        val act = openVideos(newVideo("306", owner = 3))
        act.findViewById<View>(R.id.tv_share_num).performClick()
        // Only pending fragment transactions run here, not the looper, so the poster data has not
        // arrived when the applets icon is tapped.
        act.supportFragmentManager.executePendingTransactions()
        dialog<ShareVideoDia>(act).requireView().findViewById<View>(R.id.iv_share_applets).performClick()
        assertEquals("正在生成分享数据，请稍后再试！", ShadowToast.getTextOfLatestToast())
    }
}
