/*
 * Version reply: AppBiz.checkVersion compares version and opens download_url.
 */
package com.norralio.video.model

import java.io.Serializable

class CheckVersionBean : Serializable {
    var version = ""
    var content = ""
    var forced_upgrade = 0
    var download_url = ""
}
