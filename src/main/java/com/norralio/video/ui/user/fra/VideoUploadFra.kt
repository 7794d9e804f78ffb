/*
 * Hosts two pages of the user's own uploads, the pending and rejected review categories, under a
 * tab strip. It loads a page's list each time that page becomes selected.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis

import com.norralio.video.R
import kotlinx.android.synthetic.main.fra_video_upload.*

class VideoUploadFra : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): VideoUploadFra = VideoUploadFra()
    }

    override var layoutId: Int = R.layout.fra_video_upload

    override fun initView() {
        val fraList: ArrayList<MineChildFra> = arrayListOf(
            MineChildFra.newInstance(4, true),
            MineChildFra.newInstance(5, true)
        )
        vp.adapter = FragmentPageAdapter(childFragmentManager, fraList)
        // Each selection starts a new request for that page, and is skipped if its fragment is not
        // attached yet.
        vp.setPageSelectLis {
            if (fraList[it].isAdded) {
                fraList[it].loadListData()
            }
        }
        // The first page gets no select event at start, so it is loaded once after 300 ms if it is
        // attached by then.
        vp.postDelayed({
            if (fraList[0].isAdded) {
                fraList[0].loadListData()
            }
        }, 300)
        tl.setViewPager(
            vp, arrayOf(
                "审核中"
                , "未通过"
            )
        )
    }
}
