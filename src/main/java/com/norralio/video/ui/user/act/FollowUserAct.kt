/*
 * Shows two paged lists, following and followers, each a FollowUserListFra, with tab titles built
 * from counts passed by the caller. A search field stores its query in the shared
 * AppBiz.searchContent and then calls search() on each attached list, so the field must be set
 * before those calls. A touch-down anywhere clears the search field's focus.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseRVFra
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.IntentUtil
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.norralio.video.R
import com.norralio.video.biz.AppBiz
import com.norralio.video.ui.user.fra.FollowUserListFra
import kotlinx.android.synthetic.main.act_follow_user.*

class FollowUserAct : BaseActivity() {

    override val layoutId  = R.layout.act_follow_user

    // Fragments are kept in tab order, so index i matches strArray[i].
    private val fraList = mutableListOf<BaseRVFra<FollowUserListFra.FollowUserBean, FollowUserListFra.FollowUserAdapter>>()
    private var follow_count = ""
    private var fans_count = ""

    companion object{
        private var FOLLOW_COUNT = "follow_count"
        private var FANS_COUNT = "fans_count"

        @JvmStatic
        fun start(act: Activity, follow_count: String, fans_count: String){
            act.startActivity(IntentUtil.createIntent(act, FollowUserAct::class.java,
                arrayOf(FOLLOW_COUNT to follow_count, FANS_COUNT to fans_count)))
        }
    }

    override fun initView() {
        setTitle("用户昵称", true)
        follow_count = intent.getStringExtra(FOLLOW_COUNT).toString()
        fans_count = intent.getStringExtra(FANS_COUNT).toString()
        // Each title joins a label and its count, e.g. a follow count of "12" appends "12" to the
        // first label.
        val strArray = arrayOf("关注${follow_count}", "粉丝${fans_count}")
        for (i in strArray.indices){
            // The fragments receive 1 and 2, matching the first and second tab.
            fraList.add(FollowUserListFra.newInstance(i+1))
        }
        vp_user.adapter = FragmentPageAdapter(supportFragmentManager, fraList)
        tl.setViewPager(vp_user, strArray)
        tl.currentTab = 0

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                if (et_search.text.toString().isNotEmpty()){
                    AppBiz.searchContent = et_search.text.toString()
                    for (i in fraList.indices){
                        // Fragments not yet added are skipped; the cast holds because the list
                        // only receives newInstance results.
                        if (fraList[i].isAdded) (fraList[i] as FollowUserListFra).search()
                    }
                    showNormalToast(et_search.text.toString(), Toast.LENGTH_SHORT, Gravity.CENTER)
                    // Returning true marks the search action as handled.
                    return@setOnEditorActionListener true
                } else {
                    // An empty query only shows a toast and then reaches return false.
                    showNormalToast("请输入内容", Toast.LENGTH_SHORT, Gravity.CENTER)
                }
            }
            return@setOnEditorActionListener false
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN){
            // Focus is cleared before the touch is dispatched, so a tap on the field can focus it
            // again.
            et_search.clearFocus()
        }
        return super.dispatchTouchEvent(ev)
    }
}
