/*
 * Flags for which share targets are offered; each defaults to false.
 */
package com.norralio.video.model

import java.io.Serializable

class ShareType:Serializable {
    var wechat_friends=false
    var wechat_moments=false
    var mini_program=false
    var mini_program_picture=false
}
