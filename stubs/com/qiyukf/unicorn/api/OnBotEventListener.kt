/*
 * Stand-in for QiYu's OnBotEventListener: asked about a link tapped in a bot message; true means
 * the app handled it.
 */
package com.qiyukf.unicorn.api

import android.content.Context

interface OnBotEventListener {
    fun onUrlClick(context: Context?, url: String?): Boolean
}
