/*
 * Describes a gift package: the constructor sets id, diamond, rmb and the selection state, and
 * list holds its Gift items.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

class GiftListBean(id: String, diamond: String, rmb: String, select: Boolean) : IRVListBean {

    var list: MutableList<Gift> = mutableListOf()
    var diamond: String = "0"
    var id: String = ""
    var rmb: String = ""
    var gold: String = ""
    var surplus_limit: String = ""
    var available_gold: String = ""
    var isSelect: Boolean = false

    /**
     * Copies the constructor arguments into the properties of the same names, so gold,
     * surplus_limit and available_gold stay empty until assigned.
     */
    init {
        this.id=id
        this.diamond=diamond
        this.rmb=rmb
        this.isSelect=select
    }

    /**
     * Gift is an inner class, so each Gift holds its GiftListBean and needs one to be created.
     */
    inner class Gift : IRVListBean {
        /**
         * Each Gift has its own selection flag, separate from the package's isSelect.
         */
        var select: Boolean = false
        var cover: String = ""
        var golds: String = ""
        var id: String = ""
        var is_show: String = ""
        var money: String = ""
        var name: String = ""
        var sort: String = ""
    }
}
