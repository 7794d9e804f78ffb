/*
 * Holds one page of liveness change records, with the same paging fields as GoldBean and
 * LivenessRecord entries in data. LivenessDetail is a separate two-field summary that none of
 * LivenessBean's own properties refer to.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

import java.io.Serializable

class LivenessBean : Serializable {

    /**
     * Paging values are strings that default to empty, so an unset page reads as "" rather than a
     * number.
     */
    var current_page: String = ""
    var data: MutableList<LivenessRecord> = mutableListOf()
    var first_page_url: String = ""
    var from: String = ""
    var last_page: String = ""
    var last_page_url: String = ""
    var next_page_url: String = ""
    var path: String = ""
    var per_page: String = ""
    var prev_page_url: String = ""
    var to: String = ""
    var total: String = ""

    class LivenessDetail : Serializable {
        var base_liveness: String = ""
        var extra_liveness: String = ""
    }

    /**
     * Keeps before, after and change values as strings, so nothing here checks that they agree.
     */
    class LivenessRecord : IRVListBean, Serializable {
        var id: String = ""
        var user_id: String = ""
        var old_liveness: String = ""
        var new_liveness: String = ""
        var change_liveness: String = ""
        var status: String = ""
        var type: String = ""
        var liveness_type: String = ""
        var remark: String = ""
        var created_at: String = ""
        var updated_at: String = ""
    }
}
