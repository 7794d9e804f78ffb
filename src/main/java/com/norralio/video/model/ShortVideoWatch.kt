/*
 * Keeps watch-progress counters for a video; Gson fills watch_data from the JSON key "data"
 * because of SerializedName.
 */
package com.norralio.video.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShortVideoWatch:Serializable {
    
    var inspire_progress = 0
    var total_inspire_progress = 0
    var current_progress = 0
    var total_progress = ""
    @SerializedName("data")
    var watch_data = ""
    var is_complete = 0
    var valid_Inscription = false
}
