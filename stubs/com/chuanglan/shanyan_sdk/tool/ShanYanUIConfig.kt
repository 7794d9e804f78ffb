/*
 * Stand-in for ShanYan's ShanYanUIConfig: the look of the auth page and the app's custom views.
 * Settings that the stand-in page has no part for (logo, slogan, privacy line) are accepted and
 * not used.
 */
package com.chuanglan.shanyan_sdk.tool

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface

class ShanYanUIConfig private constructor(builder: Builder) {
    val navColor = builder.navColor
    val navText = builder.navText
    val navTextColor = builder.navTextColor
    val authNavHidden = builder.authNavHidden
    val authNavTransparent = builder.authNavTransparent
    val authBG = builder.authBG
    val numberColor = builder.numberColor
    val numFieldOffsetY = builder.numFieldOffsetY
    val numberSize = builder.numberSize
    val logBtnTextColor = builder.logBtnTextColor
    val logBtnImg = builder.logBtnImg
    val logBtnOffsetY = builder.logBtnOffsetY
    val logBtnText = builder.logBtnText
    val customViews = builder.customViews.toList()

    /** isFinish: a tap on the view closes the page. */
    class CustomView(val view: View, val isFinish: Boolean, val listener: ShanYanCustomInterface?)

    class Builder {
        internal var navColor = Color.WHITE
        internal var navText = ""
        internal var navTextColor = Color.BLACK
        internal var authNavHidden = false
        internal var authNavTransparent = false
        internal var authBG: Drawable? = null
        internal var numberColor = Color.BLACK
        internal var numFieldOffsetY = 180
        internal var numberSize = 24
        internal var logBtnTextColor = Color.WHITE
        internal var logBtnImg: Drawable? = null
        internal var logBtnOffsetY = 250
        internal var logBtnText = "本机号码一键登录"
        internal val customViews = mutableListOf<CustomView>()

        fun setNavColor(color: Int) = apply { navColor = color }
        fun setNavText(text: String) = apply { navText = text }
        fun setNavTextColor(color: Int) = apply { navTextColor = color }
        fun setAuthNavHidden(hidden: Boolean) = apply { authNavHidden = hidden }
        fun setAuthNavTransparent(transparent: Boolean) = apply { authNavTransparent = transparent }
        fun setAuthBGImgPath(drawable: Drawable?) = apply { authBG = drawable }
        fun setLogoHidden(hidden: Boolean) = this
        fun setNumberColor(color: Int) = apply { numberColor = color }
        /** In dp from the top. */
        fun setNumFieldOffsetY(offsetY: Int) = apply { numFieldOffsetY = offsetY }
        /** In sp. */
        fun setNumberSize(size: Int) = apply { numberSize = size }
        fun setLogBtnTextColor(color: Int) = apply { logBtnTextColor = color }
        fun setLogBtnImgPath(drawable: Drawable?) = apply { logBtnImg = drawable }
        /** In dp from the top. */
        fun setLogBtnOffsetY(offsetY: Int) = apply { logBtnOffsetY = offsetY }
        fun setLogBtnText(text: String) = apply { logBtnText = text }
        fun setAppPrivacyOne(name: String, url: String) = this
        fun setAppPrivacyColor(baseColor: Int, privacyColor: Int) = this
        fun setPrivacyOffsetBottomY(offsetY: Int) = this
        fun setUncheckedImgPath(drawable: Drawable?) = this
        fun setCheckedImgPath(drawable: Drawable?) = this
        fun setPrivacyState(checked: Boolean) = this
        fun setSloganTextColor(color: Int) = this
        fun setSloganOffsetY(offsetY: Int) = this
        fun setShanYanSloganHidden(hidden: Boolean) = this

        // The type flag is ignored here, so every custom view is handled alike; in the ShanYan SDK
        // that flag chooses whether the view goes in the title bar or in the page body.
        fun addCustomView(view: View, isFinish: Boolean, type: Boolean, listener: ShanYanCustomInterface?) =
            apply { customViews.add(CustomView(view, isFinish, listener)) }

        fun build() = ShanYanUIConfig(this)
    }
}
