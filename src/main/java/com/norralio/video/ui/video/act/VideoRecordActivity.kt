package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import com.norralio.video.R

/**
 * Records a video of record_config_min_duration to record_config_max_duration ms and publishes it.
 */
class VideoRecordActivity : BaseActivity() {
    override val layoutId = R.layout.act_video_record

    override fun initView() {
        setTitle("拍摄", 0)
    }
}
