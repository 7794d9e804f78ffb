/*
 * Opens a one-to-one chat with the Tencent IM UIKit ChatLayout. start passes the peer's user id
 * and nickname as intent extras, and initView builds a C2C ChatInfo from them and hands it to the
 * layout after initDefault.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.norralio.video.R

class ChatAct : BaseActivity() {

    override val layoutId: Int = R.layout.act_chat

    override fun initView() {
        findViewById<ChatLayout>(R.id.tx_chatLayout).initDefault()
        chatInfo = ChatInfo()
        //单聊
        chatInfo?.setType(TIMConversationType.C2C)
        // getStringExtra returns null if the extra is absent; start always supplies both keys.
        chatInfo?.setId(intent.getStringExtra(USER_ID))
        //设置聊天窗口标题
        chatInfo?.setChatName(intent.getStringExtra(NICK_NAME))
        //传入ChatInfo，加载聊天界面
        findViewById<ChatLayout>(R.id.tx_chatLayout).setChatInfo(chatInfo)
    }

    private var chatInfo: ChatInfo? = null

    companion object {
        /**
         * Extra keys shared by start and initView, so both sides read and write the same names.
         */
        private var USER_ID = "user_id"
        private var NICK_NAME = "nick_name"

        @JvmStatic
        fun start(act: Activity, user_id: String, nick_name: String) {
            act.startActivity(IntentUtil.createIntent(act, ChatAct::class.java, arrayOf(USER_ID to user_id, NICK_NAME to nick_name)))
        }
    }
}
