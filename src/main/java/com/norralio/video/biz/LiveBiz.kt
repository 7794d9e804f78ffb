/*
 * Holds process-wide state for the short-video screens: the current video id, the edit flag, the
 * uploader, cached comments and video data for reuse, and counters and sets that track ad and
 * video playback. getLookShortVideoNo formats view counts for display. clearVideoInfo resets only
 * the playback-tracking group and leaves the cached video and comment fields untouched.
 */
package com.norralio.video.biz

import a.tlib.utils.SPUtil

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.entity.node.BaseNode
import com.norralio.video.model.NewCommentListBean
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.model.ShortVideoShareBean
import com.norralio.video.model.UserBean

object LiveBiz {

    //临时保存直播间id
    @JvmField
    var videoId = ""
    @JvmField
    var isEdit = false
    @JvmField
    var videoUserInfo: UserBean? = null

    @JvmField
    var cacheVideoComment = mutableListOf<BaseNode>()
    @JvmField
    var cacheVideoParentComment = mutableListOf<NewCommentListBean.NewCommentBean>()
    @JvmField
    var cacheVideoBean:ShortVideoBean? = null
    @JvmField
    var cacheVideoCommentCount = 0
    @JvmField
    var cacheVideoShareBean:ShortVideoShareBean? = null
    var cacheVideoId = ""

    /**
     * Reads and writes go through the SPUtil delegate with an empty-string default, not through a
     * plain backing field.
     */
    var videoUserId: String by SPUtil("", "")

    var current_progress = 0 //当前第几个广告
    var currentProgressSecond = 0f //当前对广告播放到哪秒了
    var current_reward_ad_progress = 0 //当前激励广告的下标
    var hasPlaySet = hashSetOf<String>() //存储视频播放的下标
    var hasPlayEndSet = hashSetOf<String>() //存储视频播放结束的下标
    /**
     * Holds ad objects themselves rather than index strings, so membership depends on the ad
     * instances.
     */
    var hasPlayAdSet = hashSetOf<TTNativeExpressAd>() //存储某次广告已经播放过

    @JvmStatic
    fun getLookShortVideoNo(cont:Int):String{
        // The threshold is strict: 10000 prints "10000", while 12345 becomes 1.2345 and formats to
        // "1.2w". String.format uses the default locale, so the decimal separator can vary.
        if(cont > 10000){
            return String.format("%.1f", (cont / 10000.0)) + "w"
        }else{
            return cont.toString()
        }
    }
    @JvmStatic
    fun clearVideoInfo(){
        current_progress = 0
        currentProgressSecond = 0f
        current_reward_ad_progress = 0
        hasPlayEndSet.clear()
        hasPlaySet.clear()
        hasPlayAdSet.clear()
    }
}
