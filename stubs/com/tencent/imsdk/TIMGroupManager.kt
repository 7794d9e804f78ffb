/*
 * Stand-in for Tencent IM's TIMGroupManager (v4 API). No group server is reached: joining and
 * quitting succeed once a user is logged in, and fail with 6014 before.
 */
package com.tencent.imsdk

class TIMGroupManager private constructor() {

    fun applyJoinGroup(groupId: String, reason: String, callback: TIMCallBack) = answer(callback)

    fun quitGroup(groupId: String, callback: TIMCallBack) = answer(callback)

    private fun answer(callback: TIMCallBack) {
        if (TIMManager.getInstance().loginUser == null) callback.onError(6014, "not logged in")
        else callback.onSuccess()
    }

    companion object {
        private val instance = TIMGroupManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
