/*
 * Holds one checkable filter option for a multi-type list; the constructor arguments are copied
 * into mutable fields.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean
import com.chad.library.adapter.base.entity.MultiItemEntity

class TeamFilterBean(id: Int, text: String, check: Boolean, itemType: Int = 0):IRVListBean,MultiItemEntity {
    var id = 0
    var text = ""
    var check = false
    override var itemType = 0

    init {
        // This blank value is replaced two lines later by the text argument.
        this.text = ""
        this.id = id
        this.text = text
        this.check = check
        this.itemType = itemType
    }
}
