/*
 * Holds one received-gift record, every value kept as a string defaulting to empty, with the
 * gift's own details nested in a Gift object.
 */
package com.norralio.video.model

import java.io.Serializable

class ReceiveGiftBean:Serializable {
    var id=""
    var user_id=""
    var video_id=""
    var owner_id=""
    var ingots=""
    var total_fee=""
    var withdraw_fee=""
    var handling_fee=""
    var rank_id=""
    var gift_id=""
    var gift_num=""
    var is_withdraw=""
    var withdraw_time=""
    var status=""
    var create_time=""
    var update_time=""
    /**
     * Starts as an empty Gift rather than null, so its fields can be read without a null check.
     */
    var gift=Gift()

    class Gift:Serializable{
        var id=""
        var name=""
        var cover=""
        var ingots=""
        var amount=""
        var sort=""
        var is_show=""
        var is_delete=""
        var create_time=""
        var update_time=""
    }

}
