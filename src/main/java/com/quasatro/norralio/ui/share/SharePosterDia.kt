/*
 * Renders a share poster dialog from a ShortVideoShareBean handed over through the fragment
 * arguments, filling in the author name, description, sharer label, cover, avatar and a QR code
 * built from qrcode_url. newInstance stores the bean and initView reads it back under the same
 * key, so the dialog has to be created through newInstance for anything to be shown. Each of the
 * three buttons takes a bitmap snapshot of the ll_content view at the moment it is clicked. The
 * snapshot is then sent to a WeChat friend, posted to WeChat moments, or saved to storage.
 */
package com.quasatro.norralio.ui.share

import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.BitmapUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getDrawable
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.biz.ShareBiz
import com.norralio.video.model.ShortVideoShareBean
import com.norralio.video.util.userCommonOptions

class SharePosterDia : BaseLDialog<SharePosterDia>() {

    companion object {
        /**
         * Key used both by newInstance to write the bean and by initView to read it back, so the
         * two sides must keep using this same constant.
         */
        private val SHARE_BEAN = "share_bean"


        @JvmStatic
        fun newInstance(shareVideoBean: ShortVideoShareBean): SharePosterDia {
            val dia = SharePosterDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(SHARE_BEAN to shareVideoBean))
            dia.arguments = bundle
            return dia
        }
    }

    init {
        setWidthScale(0.9f)
        setBackgroundDrawableRes(0)
    }

    private var shareVideoBean: ShortVideoShareBean? = null

    override var layoutId: Int = R.layout.dia_share_video2

    override fun initView(view: View) {
        // If no bean was stored, the whole block below is skipped, which leaves the layout
        // unfilled and attaches no click listeners.
        shareVideoBean = getSerializableArgument(SHARE_BEAN)
        shareVideoBean?.also { 
            // 名称
            requireView().findViewById<RTextView>(R.id.tv_name).text = it.author_nick_name
            // 描述
            requireView().findViewById<TextView>(R.id.tv_title).text = it.content
            // 分享者
            requireView().findViewById<TextView>(R.id.tv_name2).text = "分享者@${it.nick_name}"
            // 封面
            GlideUtil.load(this, it.cover_img, requireView().findViewById(R.id.iv_bg))
            // 头像
            GlideUtil.load(this, it.author_head_img, requireView().findViewById(R.id.iv_head), userCommonOptions)
            val url = it.qrcode_url
            // Converting 230dp to pixels keeps the QR code the same physical size on screens of
            // different density.
            val size = AutoSizeUtil.dp2px(230f)
            // The cast only works while R.drawable.logo decodes to a BitmapDrawable; its bitmap is
            // passed to the encoder as the logo argument.
            val drawable = getDrawable(R.drawable.logo) as BitmapDrawable
            val bitmap = QRCodeEncoder.syncEncodeQRCode(url, size, Color.BLACK, Color.WHITE, drawable.bitmap)
            requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)

            // 分享微信朋友
            val llFriend = requireView().findViewById<LinearLayout>(R.id.ll_friend)
            llFriend.setSingClick { 
                // The snapshot is taken on each click, so it contains whatever the Glide images
                // show at that moment, and an image still loading is missing from it.
                val bitmap = BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content))
                ShareBiz.shareWXImgFriend(bitmap, true)
            }
            // 分享微信朋友圈
            val llFriends = requireView().findViewById<LinearLayout>(R.id.ll_friends)
            llFriends.setSingClick { 
                val bitmap = BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content))
                // The false flag is the only difference from the friend button above.
                ShareBiz.shareWXImgFriend(bitmap, false)
            }
            // 下载图片
            val llDownload = requireView().findViewById<LinearLayout>(R.id.ll_download)
            llDownload.setSingClick {
                val bitmap = BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content))
                // The trailing callback is empty, so this dialog does nothing once the save
                // finishes.
                BitmapUtil.saveBitmapToDir(act,FileUtil.fileType,FileUtil.fileNameprefix,bitmap,true) { }
            }
        }
        
    }
}
