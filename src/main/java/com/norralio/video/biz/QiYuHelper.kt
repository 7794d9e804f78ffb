/*
 * Wraps the Unicorn customer-service SDK. initQiyu sets the global YSFOptions and registers a
 * Glide-backed image loader once at app start. startChatUI opens a chat: it first fixes the shared
 * mChatInfo, then sends user info, builds the UI customization from that info and builds a
 * ConsultSource that may carry a product card prepared earlier by initProductDetailData. mChatInfo
 * and productBuild are lateinit object state, so they persist between chats, and a product set
 * once is attached to every later startChatUI chat. startChatUIWithSource skips all of this and
 * opens the chat with only a source URL and title.
 */
package com.norralio.video.biz

import a.tlib.utils.getcolor
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.OnBotEventListener
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnicornImageLoader
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.norralio.video.R
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object QiYuHelper {

    /**
     * Set only by startChatUI. initUiCustom and initSource read it, so calling them before any
     * startChatUI throws UninitializedPropertyAccessException.
     */
    lateinit var mChatInfo:QiyuChatInfo

    @JvmStatic
    fun initQiyu(application: Application){
        YSFOptions.DEFAULT.statusBarNotificationConfig = StatusBarNotificationConfig()

        // Bot links open through an external ACTION_VIEW intent rather than inside the chat, and
        // the returned value is true in every case.
        YSFOptions.DEFAULT.onBotEventListener = object : OnBotEventListener {
            override fun onUrlClick(context: Context?, url: String?): Boolean {
               val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context!!.startActivity(intent)
                return true
            }
        }
        YSFOptions.DEFAULT.statusBarNotificationConfig = StatusBarNotificationConfig()
        // Must run before any openServiceActivity call, because the SDK receives the
        // YSFOptions.DEFAULT set above only here; images the SDK shows are fetched by the loader
        // below.
        Unicorn.init(
            application, "e4f3fd8f6b2b5afeed114d46ed85ac0b", YSFOptions.DEFAULT,
            GlideQiyuImageLoader(application)
        )
    }

    /**
     * Feeds Glide-loaded bitmaps to the SDK. It keeps only the application context, so an activity
     * passed in is not held by Glide requests.
     */
    class GlideQiyuImageLoader constructor(context: Context):UnicornImageLoader
    {
        private val context: Context= context.applicationContext

        override fun loadImage(
            uri: String,
            width: Int,
            height: Int,
            listener: ImageLoaderListener
        ) {
            var width = width
            var height = height
            // Without a valid size, load the image at its original size
            if (width <= 0 || height <= 0) {
                // For example, a request of 0x200 becomes SIZE_ORIGINAL on both sides, so Glide
                // decodes the full image rather than asking for a zero-size bitmap.
                width = Target.SIZE_ORIGINAL
                height = Target.SIZE_ORIGINAL
            }
            Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(object : SimpleTarget<Bitmap>(width, height) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        listener?.onLoadComplete(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        listener?.onLoadFailed(Throwable("七鱼图片加载失败"))
                    }
                })
        }

        override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
            return null
        }
    }

    @JvmStatic
    private fun initUserInfo() {
        val userInfo = YSFUserInfo()
        userInfo.userId = UserBiz.userId //用户 ID
        // Builds the SDK's JSON array of key/value entries by hand. JSONObject.quote escapes each
        // value and wraps it in quotes, and a null value becomes an empty quoted string.
        userInfo.data ="[{" +
        "\"key\":\"real_name\", " +
        "\"value\":"+JSONObject.quote(UserBiz.username) +
        "},{" +
        "\"key\":\"mobile_phone\", " +
        "\"value\":"+JSONObject.quote(UserBiz.phone) +
        "},{" +
        "\"key\":\"avatar\", " +
        "\"value\": "+JSONObject.quote(UserBiz.headImg) +
        "}]"
        Unicorn.setUserInfo(userInfo)
    }

    @JvmStatic
    fun initUiCustom(){
        // A new customization is made on every chat open, so the left avatar follows whichever
        // mChatInfo the current chat uses.
        val uiCustomization = UICustomization()
        // 设置头像的形状
        uiCustomization.avatarShape = 0
        //设置头像
        uiCustomization.rightAvatar = UserBiz.headImg
        uiCustomization.leftAvatar = mChatInfo.chat_img
        uiCustomization.titleCenter = true

        uiCustomization.topTipBarBackgroundColor = getcolor(R.color.black)

        YSFOptions.DEFAULT.uiCustomization = uiCustomization

    }

    @JvmStatic
    private fun initSource():ConsultSource{
        val consultSource = ConsultSource("", "", "custom information string")
        // The product card is attached only after initProductDetailData has created the builder.
        // build() runs for each chat, so the same product repeats.
        if (this::productBuild.isInitialized){
            consultSource.productDetail = productBuild.build()
        }
        // -1 marks no group, as in the default chat info, and leaves groupId at the SDK default.
        if (mChatInfo.chat_group != -1L){
            consultSource.groupId = mChatInfo.chat_group
        }
        consultSource.isSendProductonRobot = true
        return consultSource
    }

    @JvmStatic
    fun startChatUI(context: Context,chatInfo: QiyuChatInfo?){
        // A null argument resets mChatInfo to the built-in default, even if an earlier chat set
        // something else.
        if (chatInfo == null){
            initLocalChatInfo()
        }else{
            mChatInfo = chatInfo
        }
        // Order matters here, because initUiCustom and initSource read the mChatInfo set just
        // above.
        QiYuHelper.initUserInfo()
        QiYuHelper.initUiCustom()
        Unicorn.openServiceActivity(context,mChatInfo.chat_name, QiYuHelper.initSource())

    }

    @JvmStatic
    private fun initLocalChatInfo(){
        mChatInfo = QiyuChatInfo("有播官方客服","https://pp.myapp.com/ma_icon/0/icon_53932780_1578128601/96",-1)
    }

    @JvmStatic
    fun initProductDetailData(title:String,firstStr:String,secondStr:String,picture:String){
        // Each call makes a new builder, which discards the previous product's settings.
        productBuild = ProductDetail.Builder()
        productBuild.setTitle(title) //标题
        productBuild.setDesc(firstStr) //参数1
        productBuild.setNote(secondStr) //参数2
        productBuild.setPicture(picture) //图片链接
        productBuild.setSendByUser(true)
        productBuild.setAlwaysSend(true)
        productBuild.setActionText("点击发送给客服")
    }
    lateinit var productBuild:ProductDetail.Builder
    @JvmStatic
    fun startChatUIWithSource(context: Context,userName:String,sourceUrl:String,sourceTitle:String) {
        Unicorn.openServiceActivity(
                context, userName,
                ConsultSource(sourceUrl, sourceTitle, "custom information string")
        )
    }

    /**
     * A chat_group of -1 means no group is sent; see initSource.
     */
    data class QiyuChatInfo constructor(
        var chat_name: String,
        var chat_img:String,
        var chat_group:Long)
}
