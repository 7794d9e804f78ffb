/*
 * Shows a debug dialog that displays the current host environment, lets the user switch it with
 * three buttons, and lists shortcut entries in a three-column staggered grid. The init block fills
 * devList before initView runs, and the adapter is built on that same list, so the grid shows
 * whatever devList holds. Each environment button stores a new value through HostConfig, calls
 * OneLoginBiz.start and then dismisses. Grid taps are routed by each entry's id, not by its
 * position.
 */
package com.norralio.video.ui.main

import a.tlib.utils.setSingClick
import a.tlib.utils.showInfoToast
import a.tlib.utils.showWarningToast
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import a.tlib.widget.layoutManager.TStaggeredLayoutManager

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norralio.video.R
import com.norralio.video.api.HostConfig
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.token.act.TokenChangePasswordAct
import com.norralio.video.ui.user.act.MyIncomeAct
import com.norralio.video.ui.user.act.PasswordLoginAct
import com.norralio.video.ui.user.act.NorralioGardenAct
import com.norralio.video.ui.user.dialog.GiftPayDia
import com.norralio.video.ui.video.act.RewardAdAct

import kotlinx.android.synthetic.main.dia_debug.*

class DebugDia : BaseLDialog<DebugDia>() {
    // The dia_debug layout supplies tv_title, tv_left, tv_center, tv_right and rv.
    override val layoutId = R.layout.dia_debug

    // One grid entry: id selects the action in setClick, and tv is the label that DevAdapter
    // binds.
    inner class DevData (val id: Int,val tv:String)

    val devList: MutableList<DevData> =  mutableListOf()
    val adapter  =  DevAdapter(devList)

    // Builds nine entries with ids 0 to 8, each labelled with its index after a prefix; ids 0–5
    // share one prefix and 6–8 another, so x = 7 yields an entry with id 7 and a label ending in
    // 7.
    init {
        for (x in 0..5) {
            devList.add(DevData(x,"甲$x"))
        }

        for (x in 6..8) {
            devList.add(DevData(x,"乙$x"))
        }
    }



    override fun initView(view: View) {
        // 0: production, 1: test, 2: pre-release
        val env:String = when (HostConfig.environmentSP) {
            0-> "正式"
            1-> "测试"
            2-> "预发"
            else->""
        }
        tv_title.text = "当前环境:$env"

        // The left, center and right buttons select environments 1, 0 and 2 respectively, and each
        // dismisses the dialog only after OneLoginBiz.start has been called.
        tv_left.setSingClick {
            HostConfig.setEnvironment(1)
            OneLoginBiz.start(act)
            dismiss()
        }

        tv_center.setSingClick {
            HostConfig.setEnvironment(0)
            OneLoginBiz.start(act)
            dismiss()
        }

        tv_right.setSingClick {
            HostConfig.setEnvironment(2)
            OneLoginBiz.start(act)
            dismiss()
        }

        rv.layoutManager = TStaggeredLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        rv.adapter = adapter

        setClick()
    }

    private fun setClick() {
        // The tapped entry is read from adapter.data, so the action depends on the entry's id; an
        // id with no matching branch does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.data[position]
            when (data.id) {
                0 -> TokenChangePasswordAct.start(act)
                1 -> RewardAdAct.start(act)
                // Casting context to FragmentActivity means this branch requires the dialog's
                // context to be a FragmentActivity.
                2 -> GiftPayDia.newInstance("").show(context as FragmentActivity)
                3 -> showWarningToast("aaaaa")
                4 -> showInfoToast("aaaaa")
                6->NorralioGardenAct.start(act)
                7->CommonWebActivity.startAct(act, H5Url.EXCHANGE, true)
                8->PasswordLoginAct.start(act)
                9->MyIncomeAct.start(act)
                10->CommonWebActivity.startAct(act, H5Url.GOLD_REWARD, true)
            }
        }
    }



    inner class DevAdapter(devList: MutableList<DevData>) :
            BaseQuickAdapter<DevData, BaseViewHolder>(R.layout.item_dev, devList) {
        override fun convert(holder: BaseViewHolder, item: DevData) {
            holder.setText(R.id.tv, item.tv)

        }
    }
}
