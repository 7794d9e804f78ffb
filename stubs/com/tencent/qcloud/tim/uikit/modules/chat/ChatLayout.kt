/*
 * Stand-in for TUIKit's ChatLayout. There is no IM cloud to hold messages: it shows the chat's
 * name as its title above an empty message area.
 */
package com.tencent.qcloud.tim.uikit.modules.chat

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

class ChatLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 17f
        setTextColor(Color.BLACK)
    }

    init {
        orientation = VERTICAL
    }

    /** Adds the title bar. */
    fun initDefault() {
        if (title.parent == null) addView(title, LayoutParams(LayoutParams.MATCH_PARENT, (48 * resources.displayMetrics.density).toInt()))
    }

    fun setChatInfo(chatInfo: ChatInfo?) {
        title.text = chatInfo?.chatName
    }
}
