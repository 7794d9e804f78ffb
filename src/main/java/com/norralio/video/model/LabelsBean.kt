/*
 * Each label is built from an id and a tag_name; created_at and is_show start at zero.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

/**
* 直播标签列表
 */
class LabelsBean: IRVListBean {

    var id: String = ""
    var tag_name: String = ""
    var created_at: Long = 0
    var is_show: Int =0

    constructor(id: String, tag_name: String) {
        this.id = id
        this.tag_name = tag_name
    }
}
