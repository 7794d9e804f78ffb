/*
 * Runs a search screen that switches between a history fragment and a result fragment inside one
 * activity. A query reaches the result fragment through the shared AppBiz.searchContent. It is set
 * either by the keyboard search action or by a string posted on the "search_label" event bus
 * channel, and both paths hide the keyboard. Focusing the input clears it, reloads history and
 * brings the history fragment back.
 */
package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.biz.AppBiz
import com.norralio.video.ui.video.fra.SearchHistoryFra
import com.norralio.video.ui.video.fra.SearchResultFra
import kotlinx.android.synthetic.main.act_search.*

class SearchAct : BaseActivity() {

    override val layoutId: Int = R.layout.act_search
    // Both fragments are created once with the activity and reused for every search.
    private val searchHistoryFra = SearchHistoryFra.newInstance() //搜索历史
    private val searchResultFra  = SearchResultFra.newInstance()  //搜索结果

    companion object{
        @JvmStatic
        fun start(act: Activity){
            act.startActivity(IntentUtil.createIntent(act,SearchAct::class.java))
        }
    }

    override fun initView() {
        setTitle("",1)
        showHideFragment(searchHistoryFra)

        //et_search editer回调
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Only the keyboard search action is handled; returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (et_search.text.toString().isNotEmpty()) {
                        AppBiz.searchContent = et_search.text.toString()
                        // History is one comma-separated string, so searching "cat" then "dog"
                        // appends "cat,dog,", and a repeated keyword is appended again.
                        AppBiz.searchHistoryList += AppBiz.searchContent+","

                        // A result fragment that is already attached is told to reload with the
                        // new keyword; otherwise it is only shown.
                        if (searchResultFra.isAdded){
                            searchResultFra.loadData()
                            showHideFragment(searchResultFra,searchHistoryFra)
                        }else showHideFragment(searchResultFra,searchHistoryFra)

                        hideSoftKeyboard()
                        return true
                    }else showNormalToast("请输入内容")
                }
                return false
            }
        })

        et_search.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Returning to the field wipes the current text and shows history again.
                    et_search.editableText.clear()
                    searchHistoryFra.loadHistory()
                    showHideFragment(searchHistoryFra,searchResultFra)
                }
            }
        }

        //接收搜索标签
        LiveEventBus.get("search_label", String::class.java).observe(this, object : Observer<String> {
            // Unlike the keyboard path, a label is not appended to searchHistoryList.
            override fun onChanged(s: String) {
                et_search.setText(s)
                AppBiz.searchContent = s
                hideSoftKeyboard()

                searchResultFra.loadData()
                showHideFragment(searchResultFra,searchHistoryFra)

            }
        })

        tv_close.setSingClick {
            finish()
        }
    }

    //隐藏软键盘
    private fun hideSoftKeyboard() {
        // Clearing focus fires the focus listener with hasFocus false, so the text and the result
        // view stay as they are.
        et_search.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_search.windowToken,0)
    }


}
