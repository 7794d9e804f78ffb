/*
 * Stand-in for QiYu's UICustomization: the chat page's look.
 */
package com.qiyukf.unicorn.api

class UICustomization {
    var avatarShape = 0
    var rightAvatar: String? = null
    var leftAvatar: String? = null
    var titleCenter = false
    var topTipBarBackgroundColor = 0
}
