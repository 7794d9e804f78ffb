/*
 * Shows a bottom dialog with two ways to share a video: as a WeChat mini program or as a QR code
 * poster. When the view is set up it requests share data for LiveBiz.videoId and stores the result
 * in shareVideoBean, and both buttons read that field. While the field is still null, a click
 * shows a please-wait toast instead. A click only acts when the room id passed to newInstance
 * equals LiveBiz.videoId. The poster button hands the bean to SharePosterDia and closes this
 * dialog.
 */
package com.quasatro.norralio.ui.share

import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.ShareBiz
import com.norralio.video.model.ShortVideoShareBean

class ShareVideoDia : BaseLDialog<ShareVideoDia>() {

    companion object {
        val TITLE = "title"
        val ROOM_ID = "room_id"

        @JvmStatic
        fun newInstance(id: String): ShareVideoDia {
            val dia = ShareVideoDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(ROOM_ID to id))
            dia.arguments = bundle
            return dia
        }
    }

    init {
        setBottomStyle()
    }

    override var layoutId: Int = R.layout.dia_share_short_video

    private var shareVideoBean: ShortVideoShareBean? = null

    override fun initView(view: View) {


        // This is the id newInstance stored under ROOM_ID.
        val roomId = requireArguments().getString(ROOM_ID, "")
        // 获取分享数据
        newApi.sharePoster(9, null, LiveBiz.videoId).bindMain(this).normalSub {
            // A response with null data leaves the field null, so the buttons keep showing the
            // waiting toast.
            it.data?.also { data -> shareVideoBean = data }
        }

        // 分享 微信 小程序
        val shareAppletsView = requireView().findViewById<ImageView>(R.id.iv_share_applets)
        shareAppletsView.setSingClick {
            // The elvis branch runs only while shareVideoBean is null, because also returns the
            // non-null bean otherwise.
            shareVideoBean?.also {
                // When the ids differ the click does nothing at all, and no toast is shown either.
                if (roomId == LiveBiz.videoId) {
                    ShareBiz.shareWXMiniProgram(
                        act,
                        it.qrcode_url,
                        it.mini_app_id,
                        it.mini_app_path,
                        it.title,
                        it.cover_img,
                    )
                }
            } ?: ToastUtil.normal("正在生成分享数据，请稍后再试！")
        }

        // 分享二维码海报
        val shareQrcodeView = requireView().findViewById<ImageView>(R.id.iv_share_qrcode)
        shareQrcodeView.setSingClick {
            shareVideoBean?.also {
                if (roomId == LiveBiz.videoId) {
                    shareVideoBean?.also {
                        // The poster dialog is shown before this one is dismissed, and it receives
                        // the bean that was already fetched, so it makes no new request.
                        SharePosterDia.newInstance(it).show(fragmentManager)
                        dismiss()
                    }
                }
            } ?: ToastUtil.normal("正在生成分享数据，请稍后再试！")
        }

    }
}
