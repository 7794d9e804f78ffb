/*
 * Fragment holding a tab strip and a pager with two MyTokenChildFra pages, type 0 and type 1,
 * managed by the child fragment manager.
 */
package com.norralio.video.ui.token.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter

import com.norralio.video.R

import kotlinx.android.synthetic.main.fra_my_token.*

/**
 * 我的令牌
 */
class MyTokenFra : BaseFragment() {

    override var layoutId = R.layout.fra_my_token

    companion object {
        @JvmStatic
        fun newInstance() = MyTokenFra()
    }
    override fun initView() {
        val fraList = mutableListOf<BaseFragment>()
        fraList.add(MyTokenChildFra.newInstance(0))
        fraList.add(MyTokenChildFra.newInstance(1))

        vp.adapter = FragmentPageAdapter(childFragmentManager,fraList)
        // Titles match pages by position, so both must keep the same order and count.
        tl.setViewPager(vp, arrayOf("正在进行","已过期"))
    }
}
