/*
 * Shares content to WeChat and starts WeChat login, all through one lazily created SDK handle.
 * Each share entry that takes an image URL first loads it as a bitmap with Glide, then passes it
 * to the matching bitmap overload. Each bitmap overload checks that WeChat is installed and builds
 * a media message. The mini-program and web overloads also shrink the image into a JPEG cover that
 * fits the SDK limit. The overload then picks the chat or moments scene and sends the request
 * through the shared wxapi, whose first use creates and registers it.
 */
package com.norralio.video.biz

import a.tlib.LibApp
import a.tlib.logger.YLog
import a.tlib.utils.ToastUtil
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norralio.video.api.HostConfig
import java.io.ByteArrayOutputStream
import kotlin.jvm.JvmStatic

object ShareBiz {

    //延迟加载
    val wxapi: IWXAPI by lazy {
        // The lazy block runs once, on the first read of wxapi, so the app is registered before
        // any request is sent through this handle.
        val wx = WXAPIFactory.createWXAPI(LibApp.app, "WX_APP_ID_PLACEHOLDER", true)
        wx.registerApp("WX_APP_ID_PLACEHOLDER")
        wx
    }

    //判断是否安装微信
    @JvmStatic
    fun hasInstallWX(): Boolean {
        var isWeixinAvilible = false

        val pm = LibApp.app.packageManager// 获取packagemanager
        val packageInfos = pm.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (packageInfos != null) {
            // Walks the installed packages and stops at the first exact match on WeChat's package
            // name; a null list leaves the result false.
            for (i in packageInfos.indices) {
                val pn = packageInfos[i].packageName
                if (pn == "com.tencent.mm") {
                    isWeixinAvilible = true
                    break
                }
            }
        }
        return isWeixinAvilible
    }

    //微信登录
    fun wxAuthor() {
        val weichatreq = SendAuth.Req()
        weichatreq.scope = "snsapi_userinfo"
        // This fixed state string comes back with WeChat's auth response.
        weichatreq.state = "app_wechat"

        wxapi.sendReq(weichatreq)
    }

    /**
     * 分享小程序
     * @param  webpageurl  的低端网络版本地址
     * @param  miniIDName  小程序原始ID,正式版/测试版
     * @param  path  小程序打开的路由
     * @param  title  分享标题
     * @param  imgurl  图片地址
     */
    @JvmStatic
    fun shareWXMiniProgram(
        context: Context,
        webpageurl: String,
        miniIDName: String,
        path: String,
        title: String,
        imgurl: String
    ) {
        // Glide loads asynchronously and only onResourceReady is overridden, so if the image fails
        // to load no share is attempted and the user sees nothing.
        Glide.with(context).asBitmap().load(imgurl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                shareWXMiniProgram(webpageurl, miniIDName, path, title, resource)
            }
        })
    }

    /**
     * 分享小程序
     * @param  webpageurl  的低端网络版本地址
     * @param  miniIDName  小程序原始ID,正式版/测试版
     * @param  path  小程序打开的路由
     * @param  title  分享标题
     * @param  bmp  分享图片
     */
    @JvmStatic
    fun shareWXMiniProgram(
        webpageurl: String,
        miniIDName: String,
        path: String,
        title: String,
        bmp: Bitmap
    ) {
        // Without WeChat the share stops with a toast before any image work is done.
        if (!hasInstallWX()) {
            ToastUtil.error("您还没有安装微信")
            return
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webpageurl // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = HostConfig.environmentSP// 正式版:0，测试版:1，体验版:2

        miniProgramObj.userName = miniIDName
        miniProgramObj.path = path
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title // 小程序消息title
        msg.description = "听说只有长得好看的人才能看到这条分享哦~" // 小程序消息desc

        // The first downscale goes by in-memory size, not file size. A 1080x1920 ARGB_8888 bitmap
        // holds 8,294,400 bytes, above 3,145,728, so it becomes 648x1152. An 800x600 one holds
        // 1,920,000 bytes, between the two marks, so it becomes 560x420. Anything at or below
        // 1,572,864 bytes keeps its size.
        var newWidth = bmp.width
        var newHeight = bmp.height

        YLog.d("初始KB" + bmp.byteCount / 1024)
        if (bmp.byteCount > 1024 * 1024 * 3) { //3M 变小60%
            newWidth = (newWidth * 0.6).toInt()
            newHeight = (newHeight * 0.6).toInt()
        } else if (bmp.byteCount > 1024 * 1024 * 1.5) { //1.5M 变小70%
            newWidth = (newWidth * 0.7).toInt()
            newHeight = (newHeight * 0.7).toInt()
        }

        var sBmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true)
        try {
            val output = ByteArrayOutputStream()
            // JPEG quality stays at 80 on every pass, so only the dimensions shrink. Each loop
            // pass halves both sides of the current copy, cutting the pixel count to a quarter
            // before re-encoding.
            sBmp.compress(Bitmap.CompressFormat.JPEG, 80, output)
            // The SDK refuses a cover over its limit, so the cover is halved until it fits.
            while (output.size() > WXMediaMessage.MINI_PROGRAM__THUMB_LENGHT) {
                sBmp = Bitmap.createScaledBitmap(sBmp, sBmp.width / 2, sBmp.height / 2, true)
                // The buffer is emptied so the size check sees only the latest encoding.
                output.reset()
                sBmp.compress(Bitmap.CompressFormat.JPEG, 80, output)
            }
            msg.thumbData = output.toByteArray()// 小程序消息封面图片，小于128k
            YLog.d("最终" + msg.thumbData.size / 1024)
            output.close()
        } catch (e: Exception) {
            // A failure while scaling or encoding is reported to Bugly, and the message is still
            // sent, without thumbData.
            CrashReport.postCatchedException(e)
        }


        val req = SendMessageToWX.Req()
        // The current time in milliseconds is the transaction tag that WeChat returns in its
        // response for this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene =
            SendMessageToWX.Req.WXSceneSession  // 目前支持会话SendMessageToWX.Req.WXSceneSession
        wxapi.sendReq(req)
    }

    // 分享网网页
    // webUrl 分享后跳转的地址
    // title  标题
    // content  描述
    // imgurl 图片地址
    @JvmStatic
    fun shareWXWebFriend(
        context: Context,
        webUrl: String,
        title: String,
        content: String,
        imgurl: String,
        isfriend: Boolean
    ) {
        // Same asynchronous load as the mini-program entry; isfriend is carried through unchanged
        // to choose the scene.
        Glide.with(context).asBitmap().load(imgurl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                shareWXWebFriend(webUrl, title, content, resource, isfriend)
            }
        })
    }

    /**
     * Shrinks the cover as the mini-program share does, but against the general
     * THUMB_LENGTH_LIMIT. True isfriend sends to a chat, false posts to moments.
     */
    @JvmStatic
    fun shareWXWebFriend(
        webUrl: String,
        title: String,
        content: String,
        bmp: Bitmap,
        isfriend: Boolean
    ) {
        if (!hasInstallWX()) {
            ToastUtil.error("您还没有安装微信")
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = content

        var newWidth = bmp.width
        var newHeight = bmp.height
        if (bmp.byteCount > 1024 * 1024 * 3) { //3M 变小60%
            newWidth = (newWidth * 0.6).toInt()
            newHeight = (newHeight * 0.6).toInt()
        } else if (bmp.byteCount > 1024 * 1024 * 1.5) { //1.5M 变小70%
            newWidth = (newWidth * 0.7).toInt()
            newHeight = (newHeight * 0.7).toInt()
        }

        var sBmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true)
        try {
            val output = ByteArrayOutputStream()
            sBmp.compress(Bitmap.CompressFormat.JPEG, 80, output)
            while (output.size() > WXMediaMessage.THUMB_LENGTH_LIMIT) {
                sBmp = Bitmap.createScaledBitmap(sBmp, sBmp.width / 2, sBmp.height / 2, true)
                output.reset()
                sBmp.compress(Bitmap.CompressFormat.JPEG, 80, output)
            }
            YLog.d(output.toByteArray().size)
            msg.thumbData = output.toByteArray()// 消息封面图片
            output.close()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }


        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        if (isfriend) {
            req.scene =
                SendMessageToWX.Req.WXSceneSession  //分享到朋友
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline //分享到朋友圈
        }
        wxapi.sendReq(req)
    }

    /**
     * 分享图片
     * @param  isfriend 是否分享到好友
     */
    @JvmStatic
    fun shareWXImgFriend(context: Context, imgurl: String, isfriend: Boolean) {
        Glide.with(context).asBitmap().load(imgurl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                shareWXImgFriend(resource, isfriend)
            }
        })
    }

    /**
     * The whole bitmap becomes the image object: unlike the other shares, no downscaling or JPEG
     * cover is prepared, so the SDK receives the image at its loaded size.
     */
    @JvmStatic
    fun shareWXImgFriend(bitmap: Bitmap, isfriend: Boolean) {
        if (!hasInstallWX()) {
            ToastUtil.error("您还没有安装微信")
            return
        }

        val imgobj = WXImageObject(bitmap)

        val msg = WXMediaMessage()
        msg.mediaObject = imgobj

        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        if (isfriend) {
            req.scene =
                SendMessageToWX.Req.WXSceneSession  //分享到朋友
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline //分享到朋友圈
        }
        wxapi.sendReq(req)
    }


    /**
     * 压缩，暂未实现
     */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap) {
    }

}
