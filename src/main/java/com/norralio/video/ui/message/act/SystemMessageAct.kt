/*
 * Paged list of system messages for a branch number passed in the start intent. loadListData asks
 * for pages of 10 and adds each page to a list that the refresh handler also clears. For every
 * message fetched it sends a read request, and each success posts a "refresh_msg_count" event. A
 * pull to refresh resets the page to 1 and empties the list before reloading; load-more reuses the
 * current page. The adapter shows each message cut to 3 lines or opened to 10, and a child click
 * on the toggle flips the bean's is_open.
 */
package com.norralio.video.ui.message.act

import a.tlib.base.BaseRVAct
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TitleBar
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.model.MessageBean

class SystemMessageAct : BaseRVAct<MessageBean, SystemMessageAct.SystemMessageAdapter>() {

    override var adapter: SystemMessageAdapter = SystemMessageAdapter()

    override val layoutId: Int = R.layout.act_system_message


    /**
     * Holds every page loaded since the last refresh; it is passed whole to the adapter after each
     * page arrives.
     */
    private var list = mutableListOf<MessageBean>()

    /**
     * Sent to the list request; read from the intent, or 0 if the extra is missing.
     */
    private var branch = 0

    companion object {
        private var BRANCH = "branch"

        @JvmStatic
        fun start(act: Activity, branch: Int) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    SystemMessageAct::class.java,
                    BRANCH to branch
                )
            )
        }
    }

    override fun onViewInited() {
        setTitle("系统消息", 0)
        findViewById<TitleBar>(R.id.title_bar).setBarColor(R.color.c_0f1)
        branch = intent.getIntExtra(BRANCH, 0)
        //初始化RecyclerView
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        //初始化SmartRefreshLayout
        srl?.setEnableRefresh(true)
        // Page and list are reset before the request, so the reply replaces the old rows instead
        // of being added after them.
        srl?.setOnRefreshListener {
            page = 1
            list.clear()
            loadListData()
        }
        srl?.setEnableLoadMore(true)
        srl?.setOnLoadMoreListener { loadListData() }
        loadListData()
        //设置点击事件
        setClick()
    }

    /**
     * Trace: page 1 returns 10 items, so list holds 10 and page becomes 2; page 2 returns none, so
     * loading ends with no more data and page still becomes 3.
     */
    override fun loadListData() {
        liveApi.fastMsgList(branch, page, 10)
            .bindMain(this)
            .normalSub({
                it.data?.let { result ->
                    if (result.isEmpty() && page == 1) {
                        // An empty first page shows the empty layout and leaves page at 1.
                        lv?.showEmpty(R.layout.layout_empty_record_view)
                    } else {
                        if (result.isEmpty()) {
                            srl?.finishRefreshWithNoMoreData()
                        } else {
                            //逐条标记已读
                            result.forEach { bean ->
                                //已读该消息
                                liveApi.readSingleMsg(bean.push_id)
                                    .bindMain(this)
                                    .normalSub({
                                        //刷新消息数量
                                        LiveEventBus.get<Any?>(
                                            "refresh_msg_count"
                                        )
                                            .post(null)
                                    })
                            }
                            //直接添加到集合中
                            list.addAll(result)
                            // The whole accumulated list is set, not just the new page.
                            adapter.setList(list)
                        }
                        page++
                    }
                }
            }, srl = srl)
    }


    /**
     * 设置点击事件
     * */
    private fun setClick() {
        //Item子View点击事件
        adapter.setOnItemChildClickListener { _, view, i ->
            val tv_content = adapter.getViewByPosition(i, R.id.tv_msg_system_content) as TextView
            when (view.id) {
                //展开与收起
                R.id.tv_msg_system_read -> {
                    // is_open true means the item is open, so this click closes it to 3 lines.
                    if (adapter.data[i].is_open) {
                        view.findViewById<TextView>(R.id.tv_msg_system_read).text = "展开"
                        tv_content.maxLines = 3
                        tv_content.postInvalidate()
                    } else {
                        view.findViewById<TextView>(R.id.tv_msg_system_read).text = "收起"
                        tv_content.maxLines = 10
                        tv_content.postInvalidate()
                    }
                    // The flag is flipped after the view change so that convert shows the same
                    // state when the row is bound again.
                    adapter.data[i].is_open = !adapter.data[i].is_open
                }
            }
        }

    }


    inner class SystemMessageAdapter() :
        BaseQuickAdapter<MessageBean, MyViewHolder>(R.layout.item_system_message) {

        init {
            // Only the toggle view is registered, so the child click listener fires only for it.
            this.addChildClickViewIds(R.id.tv_msg_system_read)
        }


        override fun convert(holder: MyViewHolder, item: MessageBean) {
            //标题
            holder.setText(R.id.tv_msg_system_title, item.push_title)
            //时间
            holder.setText(R.id.tv_msg_system_time, DateUtil.dateSimpleFormat(item.time))
            //内容
            holder.setText(R.id.tv_msg_system_content, item.push_content)
            //展开或收起
            holder.setText(R.id.tv_msg_system_read, if (item.is_open) "收起" else "展开")
            // The line limit is set on every bind, since a reused holder may still carry the
            // previous item's limit.
            holder.getView<TextView>(R.id.tv_msg_system_content).maxLines = if (item.is_open) 10 else 3
        }
    }
}
