/*
 * Lists the device's videos in a four-column grid and lets the user pick one to upload. The list
 * is filled only after the storage-read permission is granted: deviceVideos queries MediaStore,
 * and the adapter's items carry both the selection flag and the file data. The title-bar action
 * reads the selected item and passes it to publish. publish uploads the file with TXUGCPublish. On
 * a zero return code it opens EditShortVideoAct with the upload result and the video's length in
 * seconds, then closes this screen; on any other code it shows the returned message.
 */
package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ToastUtil
import android.content.ContentUris
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.norralio.video.R
import com.norralio.video.ui.video.adapter.TCVideoEditerListAdapter2
import kotlinx.android.synthetic.main.act_video_picker.*

/**
 * Picks a video of the device's and publishes it.
 */
class TCVideoPickerActivity : BaseActivity() {
    override val layoutId = R.layout.act_video_picker

    private val adapter = TCVideoEditerListAdapter2()

    override fun initView() {
        setTitle("选择视频", 1)
        rv_video.layoutManager = GridLayoutManager(this, 4)
        rv_video.adapter = adapter
        // One video at a time is selected.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEachIndexed { i, info -> info.isSelected = i == position }
            // The whole list is refreshed because the previously selected item, wherever it is,
            // changes too.
            adapter.notifyDataSetChanged()
        }
        setRightClick("下一步") {
            // find returns the first selected item, or null when nothing is selected yet.
            val video = adapter.data.find { it.isSelected }
            if (video == null) ToastUtil.normal("请选择视频") else publish(video)
        }
        XXPermissions.with(this)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                    // The grid is filled only here, so after a denial it stays empty.
                    adapter.setList(deviceVideos())
                }

                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    ToastUtil.normal("获取存储权限失败")
                }
            })
    }

    /** The device's videos, newest first. */
    private fun deviceVideos(): List<TCVideoFileInfo> {
        val videos = arrayListOf<TCVideoFileInfo>()
        // The projection order fixes the cursor columns: index 0 is _ID and index 1 is DURATION.
        // If query returns null, the block is skipped and an empty list is returned; use closes
        // the cursor after the loop.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION),
            null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                videos += TCVideoFileInfo().apply {
                    // Each item's content URI is the collection URI with the row id appended.
                    fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    // MediaStore keeps DURATION in milliseconds.
                    duration = cursor.getLong(1)
                }
            }
        }
        return videos
    }

    private fun publish(video: TCVideoFileInfo) {
        ToastUtil.normal("视频上传中...")
        TXUGCPublish(this).apply {
            setListener { result ->
                if (result.retCode == 0) {
                    // Integer division drops the fraction: 12_800 ms becomes 12 seconds.
                    EditShortVideoAct.start(act, result, (video.duration / 1000).toInt())
                    finish()
                } else {
                    ToastUtil.error(result.descMsg)
                }
            }
        }.publishVideo(video.fileUri!!)
    }
}
