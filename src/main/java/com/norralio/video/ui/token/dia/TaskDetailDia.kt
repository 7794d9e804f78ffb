/*
 * Bottom-anchored dialog that inflates the task detail layout and dismisses itself when the close
 * icon is tapped.
 */
package com.norralio.video.ui.token.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.View

import com.norralio.video.R

import kotlinx.android.synthetic.main.dia_task_detail.*

/**
 * 任务详情
 */
class TaskDetailDia : BaseLDialog<TaskDetailDia>() {

    init {
        // Runs at construction, so the style is set before any show call.
        setBottomStyle()
    }

    override var layoutId = R.layout.dia_task_detail

    companion object {
        @JvmStatic
        fun newInstance() = TaskDetailDia()
    }


    override fun initView(view: View) {
        iv_close.setSingClick {
            dismiss()
        }
    }
}
