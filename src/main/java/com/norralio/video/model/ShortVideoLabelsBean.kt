/*
 * Wraps a read-only list of LabelsBean tags that starts empty.
 */
package com.norralio.video.model

class ShortVideoLabelsBean {
    val tag_list: List<LabelsBean> = arrayListOf()
}
