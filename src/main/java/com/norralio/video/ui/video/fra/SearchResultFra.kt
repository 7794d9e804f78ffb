/*
 * Shows search results as three pages in a ViewPager linked to a SlidingTabLayout: two
 * SearchResultListFra pages and one SearchResultVideoListFra page. fraList is filled in a fixed
 * order in initView, and both the page listener and loadData cast each page by its index.
 * Reordering the list would therefore break those casts. loadData asks the pages already added to
 * reload.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.norralio.video.R

class SearchResultFra : BaseFragment() {

    override var layoutId: Int = R.layout.fra_search_result

    private val fraList: ArrayList<Fragment> = ArrayList()
    /**
     * Tab titles match fraList by position, so both arrays must keep the same length and order.
     */
    private val titleList = arrayOf("综合","用户","视频")

    override fun initView() {
        // The ints passed to newInstance become each page's type argument for its search request.
        fraList.add(SearchResultListFra.newInstance(6))
        fraList.add(SearchResultListFra.newInstance(4))
        fraList.add(SearchResultVideoListFra.newInstance(5))
        requireView().findViewById<ViewPager>(R.id.vp_search).adapter =
            FragmentPageAdapter(childFragmentManager, fraList)

        // Load calls go only to pages whose fragment is not yet added. Index 0 and 1 use
        // loadDataList, while index 2 calls loadListData directly.
        requireView().findViewById<ViewPager>(R.id.vp_search).setPageSelectLis {
            if (!fraList[it].isAdded) {
                when (it) {
                    0, 1 -> {
                        (fraList[it] as SearchResultListFra).loadDataList()
                    }
                    2 -> {
                        (fraList[it] as SearchResultVideoListFra).loadListData()
                    }
                }
            }
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tl).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_search), titleList)
        // Starts on the first tab.
        requireView().findViewById<SlidingTabLayout>(R.id.tl).currentTab = 0
    }

    /**
     * Only pages already added reload here. Pages never shown wait for the page-select listener.
     * The video page goes through refresh() rather than loadListData().
     */
    fun loadData() {
        for (i in fraList.indices) {
            if (fraList[i].isAdded) {
                when (i) {
                    0, 1 -> {
                        (fraList[i] as SearchResultListFra).loadDataList()
                    }
                    2 -> {
                        (fraList[i] as SearchResultVideoListFra).refresh()
                    }
                }
            }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance() = SearchResultFra()
    }
}
