/*
 * Binds each media file in a ugckit_item_ugc_video row: a length label only when fileType is 0, a
 * Glide thumbnail loaded from fileUri, and a select marker shown only while isSelected is true.
 */
package com.norralio.video.ui.video.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo
import com.tencent.qcloud.ugckit.utils.DateTimeUtil
import com.norralio.video.R

class TCVideoEditerListAdapter2 : BaseQuickAdapter<TCVideoFileInfo, BaseViewHolder>(
    R.layout.ugckit_item_ugc_video) {

    override fun convert(holder: BaseViewHolder, item: TCVideoFileInfo) {
        if (item.fileType == 0) {
            // The duration is divided by 1000 before formatting, so 65000 is passed to
            // formattedTime as 65.
            holder.setText(R.id.tv_duration, DateTimeUtil.formattedTime(item.duration / 1000))
        }
        Glide.with(context).load(item.fileUri).into(holder.getView<ImageView>(R.id.iv_thumb))
        holder.setVisible(R.id.iv_select, item.isSelected)
    }
}
