/*
 * Shows a bottom-style dialog with two ways to post a video: record a new one, or pick an existing
 * one from the picker screen. Either choice finishes the activity on top of the stack, starts the
 * target activity through act, then dismisses the dialog. Cancel only dismisses it.
 */
package com.norralio.video.ui.video.dia

import a.tlib.utils.ActStackManager
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norralio.video.R
import com.norralio.video.ui.video.act.TCVideoPickerActivity
import com.norralio.video.ui.video.act.VideoRecordActivity

class PostVideoDia : BaseLDialog<PostVideoDia>() {
    override val layoutId = R.layout.dia_post_video

    init {
        setBottomStyle()
    }

    companion object {

        @JvmStatic
        fun newInstance(): PostVideoDia {
            return PostVideoDia()
        }
    }

    override fun initView(view: View) {
        this.view!!.findViewById<LinearLayout>(R.id.ll_shoot).setSingClick {
            val intent = Intent(context, VideoRecordActivity::class.java)
            // The minimum and maximum durations are written as seconds times 1000, so the
            // recording window is 5000 to 60000.
            intent.putExtra("record_config_min_duration", 5 * 1000)
            intent.putExtra("record_config_max_duration", 60 * 1000)
            intent.putExtra("record_config_aspect_ratio", 0)
            intent.putExtra("record_config_recommend_quality", 1)
            intent.putExtra("record_config_home_orientation", 1)
            intent.putExtra("record_config_touch_focus", false)
            intent.putExtra("record_config_go_editer", false)
            // The top activity is finished before the new activity starts, and act is still used
            // as the launch context after that call. This order only works while act stays usable
            // after the finish call.
            ActStackManager.getTopActivity().finish()
            act.startActivity(intent)
            // The dialog is dismissed last in each handler, after the next screen has been
            // requested.
            dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_video_select).setSingClick {
            val intent = Intent(context, TCVideoPickerActivity::class.java)
            ActStackManager.getTopActivity().finish()
            act.startActivity(intent)
            dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_cancel).setSingClick {
            dismiss()
        }

    }
}
