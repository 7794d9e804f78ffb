/*
 * Records from the camera preview and uploads the result. The minimum and maximum lengths in
 * milliseconds come from intent extras, defaulting to 5 and 60 seconds. The first tap on tv_record
 * starts recording. A later tap stops it only once the latest progress reaches the minimum.
 * Progress callbacks also stop it when it reaches the maximum. When recording completes, publish
 * uploads the file and, on success, opens EditShortVideoAct and closes this screen. The preview is
 * stopped in onDestroy.
 */
package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ToastUtil
import a.tlib.utils.setSingClick
import android.net.Uri
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.utils.DateTimeUtil
import com.tencent.ugc.TXUGCRecord
import com.norralio.video.R
import kotlinx.android.synthetic.main.act_video_record.*
import java.io.File

/**
 * Records a video of record_config_min_duration to record_config_max_duration ms and publishes it.
 */
class VideoRecordActivity : BaseActivity() {
    override val layoutId = R.layout.act_video_record

    /**
     * Created on first use, which is in initView when the preview starts.
     */
    private val record by lazy { TXUGCRecord(this) }
    private var recording = false
    /**
     * Latest reported recording length in milliseconds, compared with the minimum on each later
     * tap.
     */
    private var recorded = 0L

    override fun initView() {
        setTitle("拍摄", 0)
        val minDuration = intent.getIntExtra("record_config_min_duration", 5 * 1000)
        val maxDuration = intent.getIntExtra("record_config_max_duration", 60 * 1000)
        record.startCameraSimplePreview(video_view)
        record.setVideoRecordListener(object : TXUGCRecord.ITXVideoRecordListener {
            override fun onRecordProgress(milliSecond: Long) {
                recorded = milliSecond
                // Whole seconds are passed on: 12_345 ms shows as 12 seconds.
                tv_record_time.text = DateTimeUtil.formattedTime(milliSecond / 1000)
                // The recording ends by itself at the longest length.
                if (milliSecond >= maxDuration) stopRecord()
            }

            override fun onRecordComplete(result: TXUGCRecord.TXRecordResult) {
                // The length is passed in whole seconds, with the fraction dropped.
                publish(result.videoPath, (result.duration / 1000).toInt())
            }
        })
        tv_record.setSingClick {
            when {
                !recording -> {
                    recording = true
                    // Reset so that the minimum-length check counts only this recording.
                    recorded = 0
                    tv_record.text = "停止"
                    record.startRecord()
                }
                // With a minimum of 5000 and 3200 ms recorded, the tap only shows a toast naming 5
                // seconds, and recording continues.
                recorded < minDuration -> ToastUtil.normal("至少录制${minDuration / 1000}秒")
                else -> stopRecord()
            }
        }
    }

    private fun stopRecord() {
        // Disabling the button stops further taps from reaching the click handler once stopping
        // has begun.
        tv_record.isEnabled = false
        record.stopRecord()
    }

    private fun publish(path: String, seconds: Int) {
        ToastUtil.normal("视频上传中...")
        TXUGCPublish(this).apply {
            setListener { result ->
                if (result.retCode == 0) {
                    EditShortVideoAct.start(act, result, seconds)
                    finish()
                } else {
                    ToastUtil.error(result.descMsg)
                }
            }
        }.publishVideo(Uri.fromFile(File(path)))
    }

    override fun onDestroy() {
        // The camera preview is released before the base class tears the activity down.
        record.stopCameraPreview()
        super.onDestroy()
    }
}
