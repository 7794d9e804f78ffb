/*
 * Stand-in for UGCKit's TCVideoFileInfo: a media file offered by the video picker.
 */
package com.tencent.qcloud.ugckit.module.picker.data

import android.net.Uri

class TCVideoFileInfo {
    /** 0 for a video; only videos have a duration. */
    var fileType = 0
    /** In milliseconds. */
    var duration = 0L
    var fileUri: Uri? = null
    var isSelected = false
}
