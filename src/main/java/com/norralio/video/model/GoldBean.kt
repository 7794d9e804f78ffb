/*
 * Holds one page of gold change records: the paging fields describe the page and data holds the
 * GoldRecord entries. GoldDetail is a separate summary type that none of GoldBean's own properties
 * refer to.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

import java.io.Serializable

class GoldBean : Serializable {

    /**
     * All paging values are kept as strings, so callers must convert them before doing arithmetic
     * or comparisons.
     */
    var current_page: String = ""
    var data: MutableList<GoldRecord> = mutableListOf()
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

    /**
     * Every count here is a string that defaults to empty; month_gold has no note of its own.
     */
    class GoldDetail : Serializable {
        var over_hundred_gold: String = ""//本月超起佣的金币数
        var less_hundred_gold: String = ""//本月保底的金币数
        var today_gold: String = ""//今日获得的金币数
        var gold: String = ""//剩余金币数
        var frozen_gold: String = ""//冻结金币数
        var month_gold: String = ""
        var total_gold: String = ""//累计获得金币数
    }

    /**
     * Each record keeps old_gold, new_gold and change_gold as strings, so nothing here checks that
     * they agree.
     */
    class GoldRecord : IRVListBean, Serializable {
        var inscription_id: String = ""
        var user_inscription_id: String = ""
        var user_id: String = ""
        var old_gold: String = ""
        var new_gold: String = ""
        var change_gold: String = ""
        var status: String = ""
        var type: String = ""
        var liveness_type: String = ""
        var remark: String = ""
        var created_at: String = ""
        var updated_at: String = ""
    }
}
