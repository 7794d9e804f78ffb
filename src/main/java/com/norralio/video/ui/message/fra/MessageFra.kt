/*
 * Shows the unread count of each message branch and opens that branch when its row is tapped.
 * initView wires each entry of rows to a click handler, subscribes to "refresh_msg_count", then
 * loads once. loadMsgCount refills counts from liveApi.msgCount, updates each badge and posts the
 * total on "msg_count". counts is shared between the loader and the click handlers, so a tap
 * passes the count from the last load.
 */
package com.norralio.video.ui.message.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.gone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.ui.message.act.MessageDetailAct
import com.norralio.video.ui.message.act.SystemMessageAct

/**
 * 消息: the unread count of each branch; a row opens that branch's messages.
 */
class MessageFra : BaseFragment() {

    override var layoutId = R.layout.fra_message

    companion object {
        const val BRANCH_COMMENT = 10
        const val BRANCH_LIKE = 11
        const val BRANCH_AT = 12
        const val BRANCH_FOLLOW = 14
        const val BRANCH_SYSTEM = 1

        @JvmStatic
        fun newInstance() = MessageFra()
    }

    /**
     * Written only by loadMsgCount; a branch missing from the last reply reads as 0.
     */
    private val counts = HashMap<Int, Int>()

    // The row and count views of each branch, in the layout's order.
    private val rows = mapOf(
        BRANCH_COMMENT to (R.id.ll_comment to R.id.tv_comment_count),
        BRANCH_LIKE to (R.id.ll_like to R.id.tv_like_count),
        BRANCH_AT to (R.id.ll_at to R.id.tv_at_count),
        BRANCH_FOLLOW to (R.id.ll_follow to R.id.tv_follow_count),
        BRANCH_SYSTEM to (R.id.ll_system to R.id.tv_system_count)
    )

    override fun initView() {
        rows.forEach { (branch, ids) ->
            requireView().findViewById<View>(ids.first).setSingClick {
                if (branch == BRANCH_SYSTEM) SystemMessageAct.start(act, branch)
                else MessageDetailAct.start(act, branch, (counts[branch] ?: 0).toString())
            }
        }
        // observe(this) ties the subscription to this fragment's lifecycle, so refresh events stop
        // once the fragment is destroyed.
        LiveEventBus.get<Any?>("refresh_msg_count").observe(this) { loadMsgCount() }
        loadMsgCount()
    }

    /**
     * Loads the unread count of every branch, shows each and posts the total on "msg_count".
     */
    fun loadMsgCount() {
        liveApi.msgCount().bindMain(this).normalSub({
            // Cleared first, so a branch the reply leaves out drops to 0 instead of keeping an old
            // count.
            counts.clear()
            it.data?.forEach { bean -> counts[bean.branch] = bean.unread_count }
            // When the fragment has no view, the badges are skipped, but the total below is still
            // posted.
            view?.let { root ->
                rows.forEach { (branch, ids) ->
                    val count = counts[branch] ?: 0
                    root.findViewById<TextView>(ids.second).apply {
                        // For example, 150 shows "99+" and 7 shows "7"; a count of 0 or less hides
                        // the badge.
                        text = if (count > 99) "99+" else count.toString()
                        gone(count <= 0)
                    }
                }
            }
            // The sum covers every branch in the reply, including ones without a row here, so {10:
            // 2, 1: 3} posts 5.
            LiveEventBus.get("msg_count", Int::class.java).post(counts.values.sum())
        }, showErrorToast = false)
    }
}
