/*
 * Seven prepay string fields, all defaulting to empty; `package` is backticked because it is a
 * Kotlin keyword.
 */
package com.norralio.video.model

data class Prepay(
    var appid: String = "",
    var noncestr: String = "",
    var `package`: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var sign: String = "",
    var timestamp: String = ""
)
