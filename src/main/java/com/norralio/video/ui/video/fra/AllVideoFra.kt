/*
 * Hosts two VideoFra pages in a tabbed ViewPager and opens on index 1 (video_type 1), whose data
 * is loaded before the pager is even set up. Index 0 (video_type 2) loads lazily the first time it
 * is selected. After that, every page change resumes the selected page and pauses the other. The
 * outer MainActivity pager may swipe only while index 1 is shown. The fragment also makes the
 * status bar transparent and opens search.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.norralio.video.R
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.video.act.SearchAct
import com.norralio.video.widget.MainViewPager
import java.util.ArrayList

class AllVideoFra : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AllVideoFra()
    }

    override var layoutId = R.layout.fra_all_video
    private val fraList = ArrayList<BaseFragment>()
    /**
     * Tab titles line up with fraList by index: index 0 is video_type 2 and index 1 is video_type
     * 1.
     */
    private val titleList = arrayOf("关注", "推荐")
    override fun initView() {
        fraList.add(VideoFra.newInstance(video_type = 2))
        fraList.add(VideoFra.newInstance(video_type = 1))
        // Index 1 is the initial tab, so its data is requested here whenever that fragment is not
        // yet attached.
        if (!fraList[1].isAdded) {
            (fraList[1] as VideoFra).loadVideoData()
        }
        // ViewPager treats any limit below 1 as 1, so the neighbouring page is still created.
        view!!.findViewById<ViewPager>(R.id.vp_video).offscreenPageLimit = 0
        view!!.findViewById<ViewPager>(R.id.vp_video).adapter =
            FragmentPageAdapter(this.requireFragmentManager(), fraList)

        view!!.findViewById<SlidingTabLayout>(R.id.tl).setViewPager(view!!.findViewById(R.id.vp_video), titleList)
        view!!.findViewById<SlidingTabLayout>(R.id.tl).currentTab=1
        view!!.findViewById<ViewPager>(R.id.vp_video).setPageSelectLis {
            (act as MainActivity).findViewById<MainViewPager>(R.id.vp).setScroll(it == 1)
            when (it) {
                0 -> {
                    if (fraList[0].isAdded)
                        // If page 0 is not yet added when selected, nothing happens and
                        // isFirstLoad stays true. The first load does not pause page 1; only later
                        // selections do.
                        if (isFirstLoad) {
                            (fraList[0] as VideoFra).loadVideoData()
                            isFirstLoad = false
                        } else {
                            (fraList[0] as VideoFra).resume()
                            (fraList[1] as VideoFra).pause()
                        }
                }
                1 -> {
                    if (fraList[1].isAdded) {
                        (fraList[1] as VideoFra).resume()
                        (fraList[0] as VideoFra).pause()
                    }
                }
                else -> {
                }
            }
        }
        view!!.findViewById<ImageView>(R.id.iv_search).setSingClick {
            SearchAct.start(act)
        }
    }

    /**
     * This is a property initialised at construction, so it is already true before any page-select
     * callback can run.
     */
    private var isFirstLoad = true


    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
        ImmersionBar.with(this).statusBarColor(R.color.transparent)
            .statusBarDarkFont(false).init()
    }

    /**
     * Both visibility hooks only call super and do no paging work.
     */
    override fun onVisible() {
        super.onVisible()

    }

    override fun onInvisible() {
        super.onInvisible()

    }
}
