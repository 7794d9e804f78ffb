/*
 * Shows the cached user's avatar and nickname, fetches share-poster data and turns its QR URL into
 * a QR code image. It also lets the user share the link to WeChat or save the on-screen card.
 * initView wires the click handlers before loadData starts the request. The handlers read title,
 * content and url only when tapped, so they use whatever the response has stored by then, or empty
 * strings before it arrives.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.BitmapUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.load
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.ShareBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.util.userCommonOptions

import kotlinx.android.synthetic.main.act_invite.*

import java.io.Serializable

class InviteAct : BaseActivity() {


    override val layoutId = R.layout.act_invite

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, InviteAct::class.java))
        }
    }

    override fun initView() {
        setTitle("", 1)
        setClick()
        loadData()
    }

    private var bitmap: Bitmap? = null
    private var title = ""
    private var content = ""
    private var url = ""
    private var img = ""
    /**
     * The logo bitmap is decoded once here and shared by both WeChat handlers as the thumbnail.
     * The two calls differ only in their last flag.
     */
    private fun setClick() {
        val bmp = BitmapFactory.decodeResource(resources, R.drawable.logo, null)
        ll_moment.setSingClick {
            ShareBiz.shareWXWebFriend(url, title, content, bmp, false)
        }
        ll_wechat.setSingClick {
            ShareBiz.shareWXWebFriend(url, title, content, bmp, true)
        }
        ll_download.setSingClick {
            // Renders ll_share_content into a bitmap and saves it, including the QR code if it has
            // loaded. The toast appears once the save callback runs.
            BitmapUtil.saveBitmapToDir(act,
                    FileUtil.fileType,
                    FileUtil.fileNameprefix,
                    BitmapUtil.createBitmapFromView(ll_share_content), true
            ) { ToastUtil.normal("下载成功") }

        }


    }

    //生成二维码
    private fun loadData() {
        iv_avatar.load(this, UserBiz.cacheUserBean?.headimg, userCommonOptions)
        tv_nickname.text = UserBiz.cacheUserBean?.nick_name
        newApi.getSharePoster("8").bindMain(this).normalSub {
            it.data?.let {
                this@InviteAct.title = it.title
                this@InviteAct.content = it.content
                this@InviteAct.url = it.qrcode_url
                this@InviteAct.img = it.cover_img
                // Encodes qrcode_url at 230 dp converted to pixels, black on white, with the logo
                // drawable's bitmap passed as the logo. The cast throws if that drawable is not a
                // BitmapDrawable.
                this@InviteAct.bitmap = QRCodeEncoder.syncEncodeQRCode(
                        it.qrcode_url,
                        AutoSizeUtil.dp2px(230f),
                        Color.BLACK,
                        Color.WHITE,
                        (a.tlib.utils.getDrawable(R.drawable.logo) as BitmapDrawable).bitmap
                )
                iv_qrcode.setImageBitmap(this@InviteAct.bitmap)
            }
        }

    }


    /**
     * A Serializable holder for the same four poster fields, each defaulting to an empty string.
     */
    class InviteBean : Serializable {
        var title = ""
        var content = ""
        var cover_img = ""
        var qrcode_url = ""
    }


}
