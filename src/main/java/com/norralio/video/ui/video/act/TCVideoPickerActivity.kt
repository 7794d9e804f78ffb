package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import com.norralio.video.R

/**
 * Picks a video of the device's and publishes it.
 */
class TCVideoPickerActivity : BaseActivity() {
    override val layoutId = R.layout.act_video_picker

    override fun initView() {
        setTitle("选择视频", 1)
    }
}
