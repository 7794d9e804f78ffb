/*
 * Shows a bottom-sheet dialog listing the comments on the video in LiveBiz.videoId: top-level
 * comments are paged through load-more, and replies are fetched only on request. loadListData
 * requests page parentPage, replaces the list on page 1 and appends after that, emptying each
 * comment's reply list. CommentAdapter sends each row, by parent_id, to OneNodeProvider or
 * SecondNodeProvider, and both pass child-view taps to the dialog's onChildClick. That method
 * keeps the tapped comment in clickBean, then either confirms and deletes it in place or inserts
 * its next reply page under the parent row, with canClickMore blocking overlapping reply loads.
 */
package com.norralio.video.ui.video.dia

import a.tlib.utils.ToastUtil
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import a.tlib.widget.dialog.commonDialog.MsgDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ruffian.library.widget.RLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.model.CommentBean
import com.norralio.video.util.userCommonOptions

class CommentDia : BaseLDialog<CommentDia>() {
    override var layoutId: Int = R.layout.dia_comment
    /**
     * The providers are inner classes of the dialog, so the adapter takes the dialog instance to
     * build them.
     */
    var adapter = CommentAdapter(this)

    /**
     * Next top-level page to request; it starts at 1 and advances only when a page comes back
     * non-empty, so a failed or empty load retries the same page.
     */
    var parentPage = 1
    /**
     * Recomputed from the loaded reply count on every 'more' tap, not kept between taps.
     */
    var childPage = 1
    var canClickMore = true

    var commentChange: ((Int) -> Unit)? = null
    var commentChange2: ((Int, CommentBean.Comment) -> Unit)? = null

    init {
        setBottomStyle()
        setBackgroundLight()
        // Sheet height scale 0.55.
        setHeightScale(.55f)
    }

    companion object {
        @JvmStatic
        fun newInstance(): CommentDia {
            return CommentDia()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

    /**
     * Pull-to-refresh is off and initView does not load the first page, so the first loadListData
     * call must come from the caller; later pages come from the load-more listener.
     */
    override fun initView(view: View) {
        getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(false)
        getView()!!.findViewById<LoadView>(R.id.lv).setEnableErrorView(false)
        setClick()
        getView()!!.findViewById<TRecyclerView>(R.id.rv).adapter = adapter
        getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.setOnLoadMoreListener {
            // Clears any earlier no-more state before each load-more request.
            getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.resetNoMoreData()
            loadListData()
        }
    }

    private fun setClick() {
        getView()!!.findViewById<RLinearLayout>(R.id.ll_send_comment).setSingClick {
            ReleaseCommentDia.newInstance().show(fragmentManager)
        }
    }

    fun loadListData() {
        liveApi.commentList(LiveBiz.videoId, parentPage).bindMain(this).normalSub({ res ->
            val list = res.data?.list
            // Page 1 fills the empty list: nothing returned shows the empty view and stops
            // load-more, otherwise the page counter moves to 2.
            if (parentPage == 1) {
                if (list.isNullOrEmpty()) {
                    getView()!!.findViewById<LoadView>(R.id.lv)?.showEmpty()
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                } else {
                    parentPage++
                    getView()!!.findViewById<LoadView>(R.id.lv).showContent()
                    // Reply lists are emptied so that replies appear only through the 'more' tap,
                    // and the child page for that tap is worked out from 0 loaded replies.
                    list.forEach { it.child.list.clear() }
                }
                adapter.setList(list)
                getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(true)
            } else {
                if (list.isNullOrEmpty()) {
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                } else {
                    parentPage++
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(false)
                    list.forEach { it.child.list.clear() }
                    adapter.addData(list)
                }
                getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore(true)
            }
        }, {
            getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(false)
            getView()!!.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore(false)
        })
    }

    class CommentAdapter(private val dia: CommentDia) : BaseNodeAdapter() {
        var secondNodeProvider = dia.SecondNodeProvider()

        /**
         * 设置item的分类
         */
        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            val item = data[position] as CommentBean.Comment
            // Top-level comments (parent_id 0) use type 0 and go to OneNodeProvider; any other
            // parent_id gives type 1, a reply. A node that is not a Comment fails the cast.
            return if (item.parent_id == 0) 0 else 1
        }

        init {
            // Full-span, so a top-level row takes the whole width in a multi-column layout.
            addFullSpanNodeProvider(dia.OneNodeProvider())
            addNodeProvider(secondNodeProvider)
        }
    }

    inner class OneNodeProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 0
        override val layoutId: Int
            get() = R.layout.item_dia_comment

        init {
            addChildClickViewIds(R.id.tv_del)
            addChildClickViewIds(R.id.tv_content)
            addChildClickViewIds(R.id.ll_more)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as CommentBean.Comment
            load(helper.getView(R.id.iv_head), context, data.user_headimg, userCommonOptions)
            helper.setText(R.id.tv_name, data.user_name)
            helper.setText(R.id.tv_time, data.time)
            helper.setText(R.id.tv_content, data.content)
            helper.setVisible(R.id.tv_del, LiveBiz.isEdit)
            helper.setText(R.id.tv_more, "全部回复 (${data.child.comment_count}) ")
            // The 'more' row is hidden by default and shown only while the loaded replies are
            // fewer than comment_count and below 100; for example, count 25 with 10 loaded shows
            // it, and 25 loaded hides it.
            helper.setGone(R.id.ll_more, true)
            // No divider above the row at layout position 0.
            helper.setVisible(R.id.view_line, helper.layoutPosition != 0)
            helper.setVisible(R.id.tv_del, false)
            if (data.child.comment_count > 0 && data.child.comment_count != data.child.list.size && data.child.list.size < 100) {
                helper.setGone(R.id.ll_more, false)
            }
            if (data.child.comment_count > 1 && data.child.comment_count != data.child.list.size && data.child.list.size < 100) {
                helper.setGone(R.id.ll_more, false)
            }
            if (data.status == 1 && LiveBiz.isEdit) {
                helper.setVisible(R.id.tv_del, true)
            }
        }

        override fun onChildClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
            this@CommentDia.onChildClick(helper, view, data, position)
        }

    }

    inner class SecondNodeProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 1
        override val layoutId: Int
            get() = R.layout.item_dia_comment_child

        /**
         * An empty override, so tapping a reply row itself does nothing; only its delete button
         * reacts.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        }

        init {
            addChildClickViewIds(R.id.tv_del)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as CommentBean.Comment
            load(helper.getView(R.id.iv_head), context, data.user_headimg, userCommonOptions)
            helper.setText(R.id.tv_name, data.user_name)
            helper.setText(R.id.tv_time, data.time)
            helper.setText(R.id.tv_content, data.content)
            helper.setVisible(R.id.tv_del, LiveBiz.isEdit)
            helper.setVisible(R.id.tv_del, false)
            if (data.status == 1 && LiveBiz.isEdit) {
                helper.setVisible(R.id.tv_del, true)
            }
        }

        override fun onChildClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
            this@CommentDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * The comment most recently tapped through any child view.
     */
    var clickBean: CommentBean.Comment? = null

    private fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        // Kept in a field for the reply load, which starts from it; cleared after the reply load
        // and on dismiss.
        clickBean = data as CommentBean.Comment
        when (view.id) {
            R.id.tv_del -> {//删评论
                // A local: a later tap, a reply load or the dismissal that changes the field
                // leaves this delete on its own comment and row.
                val clickBean = data as CommentBean.Comment
                // The delete request is sent only when the right-hand button of the confirmation
                // is pressed.
                MsgDialog.init(fragmentManager)
                    .setTitle("确认删除评论吗？")
                    .setLeft("取消")
                    .setRight("确定", {
                        liveApi.delComment(clickBean!!.id).bindMain(act).normalSub({
                            ToastUtil.success("删除成功")
                            // The row is kept and marked deleted rather than removed; status 0
                            // makes convert hide its delete button.
                            clickBean!!.content = "该评论已被删除"
                            clickBean!!.status = 0
                            // The position is looked up again when the request finishes, so rows
                            // added or moved since the tap still update the right item.
                            adapter.setData(adapter.getItemPosition(clickBean), clickBean)
                        })
                    })
                    .show()
            }
            R.id.tv_content -> {

            }
            R.id.ll_more -> {//点击加载更多
                // Cleared while replies load and set back in the final callback; a tap meanwhile
                // is ignored.
                if (!canClickMore) return
                canClickMore = false
                // The next page after the replies loaded, which come 10 a page.
                childPage = clickBean!!.child.list.size / 10 + 1
                // The third argument, the tapped comment's id, asks for that comment's replies
                // instead of top-level comments. Pages go 0 loaded → page 1, 20 loaded → page 3.
                liveApi.commentList(LiveBiz.videoId, childPage, clickBean!!.id).bindMain(this)
                    .normalSub({
                        // A null body or an empty list inserts nothing, and only the final
                        // callback runs.
                        it.data?.list?.let { list ->
                            if (list.size >= 1) {
                                // Finds the top-level row whose id matches the replies' parent_id;
                                // the last match wins, and parentIndex stays 0 if none matches.
                                var parentIndex = 0
                                adapter.data.forEachIndexed { index, baseNode ->
                                    (baseNode as CommentBean.Comment).let {
                                        if (list[0].parent_id == it.id) {
                                            parentIndex = index
                                        }
                                    }
                                }
                                // The rebind runs on the next layout pass, after nodeAddData below
                                // has added the page, so the 'more' row is checked again against
                                // the new reply count.
                                adapter.notifyItemChanged(parentIndex)
                                // Inserts the page at child position 0 of the parent node, ahead
                                // of any replies already shown.
                                adapter.nodeAddData(adapter.data[parentIndex], 0, list)
                            }
                        }
                    }, {}, {
                        clickBean = null
                        canClickMore = true
                    })
            }
            else -> {

            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The delete confirmation holds its own local copy, so clearing the field here does not
        // affect a delete still in progress.
        clickBean = null
    }
}
