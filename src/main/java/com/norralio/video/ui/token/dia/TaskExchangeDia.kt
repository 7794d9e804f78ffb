/*
 * Bottom-anchored dialog for task exchange built around a code-entry view. initView registers the
 * view's input listener, binds the close icon to dismiss and attaches a click to the
 * change-password text.
 */
package com.norralio.video.ui.token.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.View

import com.tuo.customview.VerificationCodeView
import com.norralio.video.R

import kotlinx.android.synthetic.main.dia_task_exchange.*

/**
 * 任务兑换
 */
class TaskExchangeDia : BaseLDialog<TaskExchangeDia>() {

    init {
        // Set in the initializer, so every instance from newInstance opens from the bottom.
        setBottomStyle()
    }

    override var layoutId = R.layout.dia_task_exchange

    companion object {
        @JvmStatic
        fun newInstance() = TaskExchangeDia()
    }



    override fun initView(view: View) {
        v_input.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {

            override fun deleteContent() {
                //验证码不完整
            }

            override fun inputComplete() {
                //验证码完整
            }
        })

        iv_close.setSingClick {
            dismiss()
        }

        tv_change_pwd.setSingClick {

        }
    }
}
