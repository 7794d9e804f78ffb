/*
 * Stand-in for QiYu's ProductDetail: a product card sent into the chat.
 */
package com.qiyukf.unicorn.api

class ProductDetail private constructor(
    val title: String?,
    val desc: String?,
    val note: String?,
    val picture: String?,
    val sendByUser: Boolean,
    val alwaysSend: Boolean,
    val actionText: String?
) {
    class Builder {
        private var title: String? = null
        private var desc: String? = null
        private var note: String? = null
        private var picture: String? = null
        private var sendByUser = false
        private var alwaysSend = false
        private var actionText: String? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setDesc(desc: String) = apply { this.desc = desc }
        fun setNote(note: String) = apply { this.note = note }
        fun setPicture(picture: String) = apply { this.picture = picture }
        fun setSendByUser(sendByUser: Boolean) = apply { this.sendByUser = sendByUser }
        fun setAlwaysSend(alwaysSend: Boolean) = apply { this.alwaysSend = alwaysSend }
        fun setActionText(actionText: String) = apply { this.actionText = actionText }

        fun build() = ProductDetail(title, desc, note, picture, sendByUser, alwaysSend, actionText)
    }
}
