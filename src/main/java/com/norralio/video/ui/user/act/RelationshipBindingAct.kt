/*
 * Screen for binding the user to a referrer by ID or phone number. The typed value goes to
 * newApi.bindPid, and a response with non-null data leads to MainActivity.startClean. Launchers
 * can pass an IS_FIRST boolean extra that decides whether a skip action is shown in the title bar.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import androidx.appcompat.widget.AppCompatEditText
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.ui.main.MainActivity

class RelationshipBindingAct : BaseActivity() {

    override val layoutId = R.layout.act_relationship_binding

    override fun initView() {
        // The default is true, so a launch without the extra, such as start(act), also shows the
        // skip action.
        if (intent.getBooleanExtra(IS_FIRST, true)) {
            setTitle("关系绑定")
            setRightClick("跳过") {
                MainActivity.startClean(this)
            }
        } else {
            setTitle("关系绑定")
        }
        setClick()
    }

    private fun setClick() {
        findViewById<RTextView>(R.id.tv_binding).setSingClick {
            val id = findViewById<AppCompatEditText>(R.id.et_id).text.toString()
            // Only an empty string is rejected: the text is not trimmed, so whitespace alone is
            // still sent.
            if (id.isEmpty()) {
                ToastUtil.error("推荐人ID/手机号不能为空")
            } else {
                newApi.bindPid(id).bindMain(this).normalSub({
                    // When data is null, no message is shown and the screen stays open.
                    if (it.data != null) {
                        ToastUtil.success("绑定成功！")
                        MainActivity.startClean(this)
                    }
                }, {
                    // The same message is shown for every failure, whatever its cause.
                    ToastUtil.error("绑定上下级异常")
                })
            }
        }
    }

    companion object {
        val IS_FIRST = "isFirst"

        /**
         * 绑定上下级关系
         *
         * @param isFirst 是否是第一次，是则显示跳过按钮
         */
        @JvmStatic
        fun start(act: Activity, isFirst: Boolean) {
            act.startActivity(IntentUtil.createIntent(act, RelationshipBindingAct::class.java, IS_FIRST to isFirst))
        }

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, RelationshipBindingAct::class.java))
        }
    }
}
