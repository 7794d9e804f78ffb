/*
 * Fragment listing token cards, one instance per tab type read from its arguments. On first show
 * it displays a loading layout. loadListData then fills the adapter after three seconds and
 * switches to content. Each card binds fixed texts, a progress view width and a styled streak
 * label, and hosts a nested date list.
 */
package com.norralio.video.ui.token.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.getIntArgument
import a.tlib.utils.getcolor
import a.tlib.utils.setWidthHeight
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.widget.TRecyclerView

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.norralio.video.R
import com.norralio.video.model.MyTokenBean

class MyTokenChildFra : BaseRVFra<MyTokenBean, MyTokenChildFra.MyTokenChildAdapter>() {

    companion object {
        /**
         * Bundle key written by newInstance and read back in onViewInited.
         */
        private val TYPE = "type"
        @JvmStatic
        fun newInstance(type: Int): MyTokenChildFra {
            val fragment = MyTokenChildFra()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * 0 (正在进行) 1(已过期)
     */
    var type = 0

    override fun onViewInited() {
        setBackgroundColor(R.color.c_f5f6)
        // Reads the value stored by newInstance; MyTokenFra passes 0 or 1.
        type = getIntArgument(TYPE)


    }

    override fun firstShowLoadData() {
        super.firstShowLoadData()
        // The loading layout goes up before loadListData, so it stays visible through the delay
        // until showContent.
        showLoading(R.layout.item_loading_my_token_child)
        loadListData()
    }

    override fun loadListData() {

        // Posts to a Handler on the current thread's looper after 3000 ms; 0..20 is inclusive, so
        // 21 items are added.
        Handler().postDelayed({
            val list = mutableListOf<MyTokenBean>()
            for (i in 0..20) {
                list.add(MyTokenBean())
            }
            adapter.setList(list)
            showContent()
        }, 3000)

    }

    override var adapter = MyTokenChildAdapter()

    inner class MyTokenChildAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_my_token_child) {
        // One nested adapter per outer adapter, shared by every card's rv_calendar, so each bind
        // replaces the same list.
        val dateAdapter = MyTokenChildDateAdapter()
        override fun convert(holder: MyViewHolder, item: MyTokenBean) {
            holder.setText(R.id.tv_award,"完成任务奖励：15")
                .setText(R.id.tv_time,"2020-10-23 13:22")
                .setText(R.id.tv_activation,"活跃度：9999")
                .setText(R.id.tv_period,"周期：180天")
                .setText(R.id.tv_overdue,"163天后过期")
                .setText(R.id.tv_progress,"已释放46%")
            holder.getView<View>(R.id.view_progress).setWidthHeight(100,-1)
            holder.setText(R.id.tv_ingot_num,"11元宝")
            holder.setText(R.id.tv_over_date,"12.02")

            // Builds the streak label with the number in a second colour at 1.2 times the size,
            // between text in the base colour.
            RxTextTool.getBuilder("连续完成")
                .setTextColor(getcolor(R.color.c_2f3))
                .append("1")
                .setTextColor(getcolor(R.color.c_fe4))
                .setProportion(1.2f)
                .append("天")
                .setTextColor(getcolor(R.color.c_2f3))
                .into(holder.getView<TextView>(R.id.tv_finish_day))

            holder.getView<TRecyclerView>(R.id.rv_calendar).adapter = dateAdapter

            val list = mutableListOf<MyTokenBean>()
            for (i in 0..20) {
                list.add(MyTokenBean())
            }
            dateAdapter.setList(list)
        }

        inner class MyTokenChildDateAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_my_token_child_date) {
            override fun convert(holder: MyViewHolder, item: MyTokenBean) {
                holder.setText(R.id.tv_date,"11.11")
            }
        }

    }

}
