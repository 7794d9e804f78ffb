/*
 * Bottom popup that lets the user pick team filter options from a four-column grid and hands the
 * choices back only when confirmed. Each showPopupWindow call rebuilds tmpList as fresh copies of
 * dataList, builds a new TeamFilterAdapter over it and wires the reset, confirm and item-click
 * handlers, so closing without confirming drops any changes. Clicks keep one checked item per id
 * group, and confirm passes the adapter's list to okLis before dismissing.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.base.MyViewHolder
import a.tlib.utils.setSingClick

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.norralio.video.R
import com.norralio.video.model.TeamFilterBean

import razerdp.basepopup.BasePopupWindow

class TeamFilterDia(var act: Activity, val dataList: MutableList<TeamFilterBean>) :
    BasePopupWindow(act) {

    override fun onCreateContentView(): View = createPopupById(R.layout.dia_team_filter)

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        popupGravity = Gravity.BOTTOM
        setBackground(null)
        // Match-parent height, so the transparent content covers the screen and a tap
        // outside the list dismisses the popup.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        this.contentView.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Working copy shown by the adapter; the span lookup and the click handler index into it by
     * adapter position, so it must hold the same items in the same order as the list.
     */
    val tmpList = mutableListOf<TeamFilterBean>()

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)

        // Work on a copy so changes are only applied when confirmed
        tmpList.clear()
        for (bean in dataList) {
            // New bean instances, so checking items here never changes the beans in dataList.
            tmpList.add(TeamFilterBean(bean.id, bean.text, bean.check, bean.itemType))
        }

        val levelAdapter = TeamFilterAdapter()

        // Four columns: an itemType 0 option takes one span and anything else a full row, so
        // options sit four per row under full-width headers.
        val manager = GridLayoutManager(act, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (tmpList[position].itemType == 0) 1
                else 4
            }
        }

        val rvLevel = findViewById<RecyclerView>(R.id.rv_level)
        val tvNormal = findViewById<TextView>(R.id.tv_normal)
        val tvOk = findViewById<TextView>(R.id.tv_ok)

        tvNormal.setSingClick {
            // Reset checks only ids 0 and 10, one default per group, and clears everything else.
            for (bean in levelAdapter.data) {
                if (bean.id == 0 || bean.id == 10) {
                    bean.check = true
                } else {
                    bean.check = false
                }
            }
            levelAdapter.notifyDataSetChanged()
        }

        tvOk.setSingClick {
            // Returns the edited copies and leaves dataList as it was, so the caller decides what
            // to keep.
            okLis?.invoke(levelAdapter.data)
            dismiss()
        }

        rvLevel.apply {
            layoutManager = manager
            adapter = levelAdapter
        }

        // Ids below 10 and ids from 10 up form two single-choice groups
        levelAdapter.setOnItemClickListener { adapter, view, position ->
            if (tmpList[position].id < 0) return@setOnItemClickListener
            // Example: tapping id 3 unchecks every id below 10 and checks id 3, while a checked id
            // 12 stays checked; items with negative ids ignore taps.
            if (tmpList[position].id < 10) {
                for (bean in tmpList) {
                    if (bean.id < 10) bean.check = false
                }
            }
            if (tmpList[position].id >= 10) {
                for (bean in tmpList) {
                    if (bean.id >= 10) bean.check = false
                }
            }
            tmpList[position].check = true
            levelAdapter.notifyDataSetChanged()
        }

        levelAdapter.setList(tmpList)
    }


    /**
     * Confirm callback; when null, confirming only dismisses.
     */
    var okLis: ((MutableList<TeamFilterBean>) -> Unit)? = null

    inner class TeamFilterAdapter :
        BaseMultiItemQuickAdapter<TeamFilterBean, MyViewHolder>(null) {

        init {
            addItemType(0, R.layout.item_team_filter)
            addItemType(1, R.layout.item_team_filter_head)
        }

        /**
         * View type 0 is an option cell whose selected look follows item.check; type 1 is a header
         * that shows text only.
         */
        override fun convert(holder: MyViewHolder, item: TeamFilterBean) {
            when (holder.itemViewType) {
                0 -> {
                    holder.setText(R.id.tv_team, item.text)
                    holder.setTVSelect(R.id.tv_team, item.check)
                }
                1 -> {
                    holder.setText(R.id.tv_team, item.text)
                }
            }

        }
    }
}
