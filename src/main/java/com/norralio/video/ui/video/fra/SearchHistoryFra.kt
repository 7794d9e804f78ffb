/*
 * Shows the stored search history as clickable labels, or an empty-state text when there is none.
 * initView and loadHistory both split the comma-separated AppBiz.searchHistoryList into labels.
 * Clicking a label posts its text on search_label, and the clear button empties the store.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import android.view.Gravity
import android.widget.Toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.biz.AppBiz
import kotlinx.android.synthetic.main.fra_search_history.*

/**
 * 搜索历史记录
 */
class SearchHistoryFra : BaseFragment() {

    override var layoutId = R.layout.fra_search_history

    private var historyList = arrayListOf<String>()

    companion object {
        @JvmStatic
        fun newInstance(): SearchHistoryFra {
            return SearchHistoryFra()
        }
    }

    override fun initView() {
        if (AppBiz.searchHistoryList.isEmpty()) {
            isShowHistory(false)
        } else {
            isShowHistory(true)

            // 加载数据
            historyList = AppBiz.searchHistoryList.split(Regex(",")) as ArrayList<String>
            // Drops the last split entry; for a stored value such as "cat,dog," that is the empty
            // string after the final comma, which leaves cat and dog.
            historyList.removeAt(historyList.size - 1)
            lab_history.setLabels(historyList)
        }

        iv_clear_history.setSingClick {
            // Only the store and visibility change here; the label view keeps its labels but is
            // hidden.
            AppBiz.searchHistoryList = ""
            showNormalToast("清除历史记录成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
            isShowHistory(false)
        }

        // 标签点击
        lab_history.setOnLabelClickListener { label, data, position ->
            LiveEventBus.get<String>("search_label").post(data.toString())
        }
    }

    // 是否显示搜索历史记录
    private fun isShowHistory(b: Boolean) {
        // The title and labels show together, and the empty text shows in the opposite case.
        ll_history_title.gone(!b)
        tv_empty_history.gone(b)
        lab_history.gone(!b)
    }

    fun loadHistory() {
        // An empty store leaves the labels and their visibility as they are.
        if (!AppBiz.searchHistoryList.isNullOrEmpty()) {
            isShowHistory(true)
            // 加载数据
            historyList = AppBiz.searchHistoryList.split(Regex(",")) as ArrayList<String>
            historyList.removeAt(historyList.size - 1)
            lab_history.setLabels(historyList)
        }
    }
}
