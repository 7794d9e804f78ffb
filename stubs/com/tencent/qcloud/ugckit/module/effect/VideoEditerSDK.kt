/*
 * Stand-in for UGCKit's VideoEditerSDK: holds the duration (ms) of the video open in the editor.
 * No editor runs here, so it stays 0 unless set.
 */
package com.tencent.qcloud.ugckit.module.effect

class VideoEditerSDK private constructor() {
    var videoDuration = 0L

    companion object {
        private val instance = VideoEditerSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
