/*
 * Stand-in for UGCKit's TXUGCPublishTypeDef: the result of a video publish, passed between
 * screens as a Serializable extra.
 */
package com.tencent.qcloud.ugckit.module.upload

import java.io.Serializable

class TXUGCPublishTypeDef {
    class TXPublishResult : Serializable {
        /** 0 when the video was published; otherwise [descMsg] tells why not. */
        var retCode = 0
        var descMsg: String? = null
        var videoId: String? = null
        var videoURL: String? = null
        var coverURL: String? = null
    }
}
