/*
 * Shows a video's comments in a bottom dialog as a two-level tree: top-level comments, their
 * replies, and a footer row under each top-level comment that has replies. Top-level comments are
 * fetched ten at a time by offset as the list scrolls, and a footer's button fetches replies three
 * at a time into its parent or removes them all again. Tapping a row or its reply button stores
 * that comment in clickBean and opens ReleaseCommentDia. A comment then arriving on the
 * "refresh_comment" bus is inserted at the top, or under the parent at replyParentPosition. On
 * dismissal the rows, minus replies, and the top-level list are stored in LiveBiz and reused when
 * the dialog reopens for the same video.
 */
package com.norralio.video.ui.video.dia

import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.utils.getDrawable
import a.tlib.utils.getIntArgument
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.isNotNullEmpty
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.CommentBean
import com.norralio.video.model.NewCommentListBean.NewCommentBean
import com.norralio.video.model.UserBean
import com.norralio.video.util.TimeAgeUtil
import com.norralio.video.util.userCommonOptions

/**
 * 评论
 */
class CommentListDia : BaseLDialog<CommentListDia>() {
    //以下定义所有的变量
    private var parent_id: Int = 0
    /**
     * When comment_id is non-zero, the row with that id is highlighted and made the reply target
     * as it binds. With parent_id 0, comment_id is also the first id sent in the top-level
     * request; otherwise parent_id is.
     */
    private var comment_id: Int = 0
    private var video_id = ""
    /**
     * Offset of the next top-level page, i.e. how many top-level comments are held. It is reset
     * from parentNodeList.size after each page and after each new top-level comment.
     */
    private var parentCommentSize = 0
    /**
     * Index into parentNodeList, not an adapter position. Set by reply taps and footer clicks,
     * read when a new reply arrives.
     */
    private var replyParentPosition = 0
    /**
     * Top-level comments in load order. Every footer's parentPosition indexes this list, so
     * entries are only appended, never put ahead of existing ones.
     */
    private var parentNodeList: MutableList<NewCommentBean> = ArrayList()
    /**
     * Null means a new comment replies to comment_id and is placed at the top. Otherwise new
     * comments go under the comment stored here.
     */
    private var clickBean: NewCommentBean? = null
    var adapter = CommentAdapter()
    /**
     * Number of top-level comments per page request; replies use a fixed batch of 3.
     */
    private var page_size: Int = 10
    private var canClickMore = true
    /**
     * Invoked with 1 each time a comment arrives on the refresh_comment bus, so the holder can
     * raise its own count.
     */
    var commentChange: ((changeCount: Int) -> Unit)? = null
    private val commentChange2: ((changeCount: Int, bean: CommentBean.Comment) -> Unit)? = null
    override var layoutId: Int = 0

    /**
     * Bundle keys for the three arguments that newInstance writes and initView reads back.
     */
    companion object {
        private var VIDEO_ID = "video_id"
        private var PARENT_ID = "parent_id"
        private var COMMENT_ID = "comment_id"

        @JvmStatic
        fun newInstance(
                video_id: String, parent_id: Int = 0, comment_id: Int = 0
        ): CommentListDia {
            // Both ids default to 0, which opens the plain list with no comment highlighted or
            // preselected.
            val fragment = CommentListDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(
                    bundle, arrayOf(VIDEO_ID to video_id, PARENT_ID to parent_id, COMMENT_ID to comment_id)
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        setBottomStyle()
        setBackgroundLight()
        setHeightScale(0.55f)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        // Default layout; layoutId is a var, so it can be replaced.
        layoutId = R.layout.dia_comment
    }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        // The arguments are read here, not in init, because they are only available once the
        // fragment's view is built.
        this.video_id = getStringArgument(VIDEO_ID)
        this.parent_id = getIntArgument(PARENT_ID)
        this.comment_id = getIntArgument(COMMENT_ID)
        YLog.d("${this.parent_id}    ${this.comment_id}")
        // Pull-to-refresh is off; only load-more at the bottom fetches data.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(false)
        // The no-more-data flag is cleared before each page so that a later page can still arrive
        // after an empty one.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setOnLoadMoreListener { requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.resetNoMoreData();loadParentCommentList() }
        requireView().findViewById<LoadView>(R.id.lv).setEnableErrorView(false)
        requireView().findViewById<TRecyclerView>(R.id.rv).setAdapter(adapter)
        setClick()
        // The cache is used only when it holds rows and was saved for the video now playing.
        // Otherwise the first page is requested with offset 0.
        if (LiveBiz.cacheVideoComment.isNotNullEmpty() && LiveBiz.cacheVideoId == LiveBiz.videoId) {
            adapter.data.clear()
            adapter.setList(LiveBiz.cacheVideoComment)
            // The cached top-level list is reused so that footers in the cached rows still index
            // the right parents. parentCommentSize follows, so the next page resumes after them.
            parentNodeList = LiveBiz.cacheVideoParentComment
            parentCommentSize = parentNodeList.size
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${LiveBiz.cacheVideoCommentCount}"
        } else {
            loadParentCommentList()
        }

        // Observing with the dialog as owner ties the subscription to the dialog's lifecycle. Each
        // event is one newly posted comment.
        LiveEventBus.get("refresh_comment", NewCommentBean::class.java).observe(this, Observer {
            this.commentChange?.invoke(1)
            LiveBiz.cacheVideoCommentCount++
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${LiveBiz.cacheVideoCommentCount}"
            // With no rows yet, the list is reloaded from the server instead of inserting into an
            // empty tree.
            if (adapter.data.size == 0) {
                loadParentCommentList()
            } else {
                // With no reply target, the new comment goes to the top of the list. It counts
                // among the parents, so the next page starts after it.
                if (clickBean == null) {
                    adapter.addData(0, it)
                    // Appending rather than inserting at index 0 keeps every footer's
                    // parentPosition pointing at the same parent.
                    parentNodeList.add(it)
                    parentCommentSize = parentNodeList.size
                    adapter.notifyItemChanged(0)
                    requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(0)
                } else if (clickBean!!.parent_id == 0) {
                    adapter.nodeAddData(
                            parentNodeList[replyParentPosition], 0, it
                    )
                } else {
                    // A reply to a reply goes last among the replies of its top-level comment.
                    adapter.nodeAddData(
                            parentNodeList[replyParentPosition], parentNodeList[replyParentPosition].childNode!!.size, it
                    )
                }
            }
        })
    }

    /**
     * Fetches the next page of top-level comments at offset parentCommentSize. It appends each
     * comment and, if the comment has replies, a footer row after it. The first page also handles
     * the empty state and opens the reply thread named by parent_id.
     */
    private fun loadParentCommentList() {
        // The last three arguments are the reply parent (0 here, meaning top level), the offset
        // and the page size.
        liveApi.commentListNew(
                video_id, if (parent_id == 0) comment_id else parent_id, 0, parentCommentSize, page_size
        ).bindMain(this).normalSub({
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${it.data?.comment_count}"
            // The total is cached so that a reopened dialog and new-comment events can show it
            // without a request.
            LiveBiz.cacheVideoCommentCount = it.data?.comment_count!!

            it.data?.list?.let { it1 ->
                if (parentCommentSize == 0) {
                    if (it1.isEmpty()) {
                        requireView().findViewById<LoadView>(R.id.lv)?.showEmpty()
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                    } else {
                        requireView().findViewById<LoadView>(R.id.lv).showContent()
                        // Each comment gets an empty child list before it is added, so nodeAddData
                        // can append replies to it later.
                        it1.forEach { node ->
                            node.childNode = ArrayList()

                            adapter.addData(node)
                            parentNodeList.add(node)

                            if (node.comment_num > 0) {
                                // When the dialog is opened on a reply, footers start as though
                                // three replies are shown.
                                if (parent_id != 0) {
                                    // Example: comment_num 5 gives a collapsed footer with
                                    // change_count 2, reading "展开查看2条回复". comment_num 2 gives a
                                    // footer that starts expanded and reads "收起".
                                    if (node.comment_num > 3) {
                                        adapter.addData(
                                                RootFooterNode(
                                                        node.id,
                                                        node.comment_num - 3,
                                                        it1.indexOf(node),
                                                        false,
                                                        node.childNode!!.size
                                                )
                                        )
                                    } else {
                                        adapter.addData(
                                                RootFooterNode(
                                                        node.id,
                                                        node.comment_num,
                                                        it1.indexOf(node),
                                                        true,
                                                        node.childNode!!.size
                                                )
                                        )
                                    }
                                } else {
                                    // Opened without parent_id, each footer offers the full reply
                                    // count, e.g. comment_num 4 gives "展开查看4条回复".
                                    adapter.addData(
                                            RootFooterNode(
                                                    node.id,
                                                    node.comment_num,
                                                    it1.indexOf(node),
                                                    false,
                                                    node.childNode!!.size
                                            )
                                    )
                                }
                            }
                        }
                        // Finds the parent of the target reply and fetches its first three replies
                        // from offset 0, passing comment_id so the server can include the target.
                        if (parent_id != 0) {
                            parentNodeList.forEachIndexed { pos, node ->
                                if (node.id == parent_id) {
                                    loadChildCommentList(parent_id, comment_id, pos, 0)
                                }
                            }
                        } else {
                            YLog.d("child comment is none")
                        }
                    }
                } else {
                    // An empty later page only sets the no-more-data flag; rows already shown
                    // stay.
                    if (it1.isEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(false)
                        it1.forEach { node ->
                            node.childNode = ArrayList()
                            adapter.addData(node)
                            parentNodeList.add(node)
                            if (node.comment_num > 0) {
                                // indexOf runs after the append, so it yields the parent's final
                                // index in parentNodeList.
                                adapter.addData(
                                        RootFooterNode(
                                                node.id,
                                                node.comment_num,
                                                parentNodeList.indexOf(node),
                                                false,
                                                node.childNode!!.size
                                        )
                                )
                            }
                        }
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore(true)
                }
                // Runs after both first and later pages, so the next request starts after every
                // comment held.
                parentCommentSize = parentNodeList.size
            }
        }
        )
    }

    /**
     * Appends up to three replies, starting at offset childCommentSize, to the parent at parentPos
     * in parentNodeList. Callers pass the parent's current child count as the offset.
     */
    private fun loadChildCommentList(
            parent_id: Int, comment_id: Int = 0, parentPos: Int, childCommentSize: Int
    ) {
        canClickMore = false

        // The second and third arguments here are comment_id and then parent_id, the reverse of
        // their roles in loadParentCommentList.
        liveApi.commentListNew(video_id, comment_id, parent_id, childCommentSize, 3).bindMain(this).normalSub({
            //添加子评论
            it.data?.list?.let { list ->
                if (list.isNotEmpty() && list.size >= 1) {
                    //添加data数据
                    adapter.nodeAddData(
                            parentNodeList[parentPos], parentNodeList[parentPos].childNode!!.size, list
                    )
                    adapter.notifyItemChanged(parentPos)
                }
            }
        }, {}, {
            // The reply target is cleared here, so the next new comment falls back to comment_id
            // and the top of the list.
            clickBean = null
            canClickMore = true
        }
        )
    }

    /**
     * Wires the close button, the composer bar and row taps. The composer's target depends on
     * clickBean at the moment of the tap.
     */
    private fun setClick() {
        requireView().findViewById<ImageView>(R.id.iv_close).setSingClick {
            dismiss()
        }
        // With no target, the composer gets only comment_id. With a target, it gets the target's id
        // and its author's nick_name.
        requireView().findViewById<RLinearLayout>(R.id.ll_send_comment).setSingClick {
            YLog.d(clickBean?.appraiser?.nick_name)
            //clickBean为空时直接回复评论
            if (clickBean == null) {
                ReleaseCommentDia.newInstance(comment_id.toString()).show(
                        fragmentManager
                )
            } else {
                //否则回复评论
                ReleaseCommentDia.newInstance(
                        clickBean!!.id.toString(), clickBean?.appraiser!!.nick_name
                ).show(fragmentManager)
            }
        }
        // A row tap chooses the tapped comment as the reply target and opens the composer
        // addressed to its author.
        adapter.setOnItemClickListener { _, _, position ->
            // A footer row is no comment; only its button acts.
            val node = adapter.data[position] as? NewCommentBean ?: return@setOnItemClickListener
            clickBean = node
            // Replying to one's own comment is refused, but clickBean stays set to it.
            if (clickBean!!.user_id == UserBiz.userId) {
                showNormalToast("不能回复自己!", Toast.LENGTH_SHORT, Gravity.CENTER)
            } else {
                // replyParentPosition is the tapped comment's top-level comment: itself, or the
                // parent of a reply.
                replyParentPosition = parentNodeList.indexOfFirst { it.id.toString() == clickBean!!.first_level_id }
                // Scrolls the tapped row into view before the composer covers the lower part of
                // the screen.
                requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(position)
                ReleaseCommentDia.newInstance(
                        clickBean!!.id.toString(), clickBean?.appraiser!!.nick_name
                ).show(fragmentManager)
            }
        }

    }

    /**
     * Binds top-level comments. Its view type 0 matches getItemType for comments whose parent_id
     * is 0.
     */
    inner class ParentNodeProvider : BaseNodeProvider() {
        override val layoutId = R.layout.item_parent_comment
        override val itemViewType: Int
            get() = 0

        init {
            // Taps on the like and reply buttons reach onChildClick, not the item click listener.
            addChildClickViewIds(R.id.ll_comment_like, R.id.tv_comment_reply)
        }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node: NewCommentBean = item as NewCommentBean

            // This runs on every bind, so scrolling the target row back into view makes it the
            // reply target again, even after clickBean was cleared.
            if (comment_id != 0 && node.id == comment_id) {
                helper.itemView.isSelected = true
                clickBean = node
                requireView().findViewById<TextView>(R.id.et_comment).text = "回复 ${clickBean?.appraiser?.nick_name}"
            }

            // The author badge is hidden when is_author is 0.
            helper.setGone(R.id.tv_comment_is_author, node.is_author == 0)

            helper.getView<ImageView>(R.id.iv_comment_avatar)
                    .load(context, node.appraiser?.headimg, userCommonOptions)

            helper.setText(R.id.tv_comment_name, node.appraiser?.nick_name)
            helper.setText(
                    R.id.tv_comment_content, resolveCommentContent(node.content, node.at_person!!)
            )
            // The reply button is hidden on the user's own comments.
            helper.setGone(R.id.tv_comment_reply, node.user_id == UserBiz.userId)
            // The like icon's selected state mirrors is_like, where 1 means liked.
            helper.getView<RLinearLayout>(R.id.ll_comment_like_img).isSelected = node.is_like == 1
            helper.setText(R.id.tv_comment_like_count, node.like_num.toString())
            // create_time is scaled by 1000, so it is treated as seconds and passed on as
            // milliseconds.
            helper.setText(R.id.tv_comment_time, TimeAgeUtil.format(node.create_time*1000L))
        }

        override fun onChildClick(
                helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Binds replies. Its view type 1 matches getItemType for comments with a non-zero parent_id.
     */
    inner class ChildNodeProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 1
        override val layoutId: Int
            get() = R.layout.item_child_comment

        init {
            addChildClickViewIds(R.id.ll_comment_like, R.id.tv_comment_reply)
        }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as NewCommentBean
            // Unlike the parent row, a reply is highlighted only when the dialog was opened with a
            // parent_id as well.
            if (parent_id != 0 && comment_id != 0 && node.id == comment_id) {
                helper.itemView.isSelected = true
                clickBean = node
                requireView().findViewById<TextView>(R.id.et_comment).text = "回复 ${clickBean?.appraiser?.nick_name}"
            }
            helper.setGone(R.id.tv_comment_is_author, node.is_author == 0)
            helper.getView<ImageView>(R.id.iv_comment_avatar)
                    .load(context, node.appraiser?.headimg, userCommonOptions)

            helper.setText(R.id.tv_comment_name, node.appraiser?.nick_name)
            helper.setGone(R.id.tv_comment_reply, node.user_id == UserBiz.userId)
            // The "回复 name" label shows only when the reply answers a named user.
            if (node.evaluatedPerson == null) {
                helper.setGone(R.id.tv_comment_reply_name, true)
            } else {
                helper.setGone(R.id.tv_comment_reply_name, false)
                helper.setText(
                        R.id.tv_comment_reply_name, "回复 ${node.evaluatedPerson?.nick_name}"
                )
            }
            helper.getView<RLinearLayout>(R.id.ll_comment_like_img).isSelected = node.is_like == 1
            helper.setText(R.id.tv_comment_like_count, node.like_num.toString())

            helper.setText(
                    R.id.tv_comment_content, resolveCommentContent(node.content, node.at_person!!)
            )
            helper.setText(R.id.tv_comment_time, TimeAgeUtil.format(node.create_time*1000L))
        }

        override fun onChildClick(
                helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Binds the expand/collapse footer. Its view type 2 matches RootFooterNode in getItemType.
     */
    inner class ExpandNodeProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 2
        override val layoutId: Int
            get() = R.layout.item_comment_expand

        init {
            addChildClickViewIds(R.id.ll_comment_load_more)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as RootFooterNode

            // The target comment's footer is forced into the expanded state whenever it binds.
            if (parent_id != 0 && comment_id != 0 && node.parentId == comment_id) {
                node.expandOrCollapse = true
            }
            // Expanded reads "收起" with an up arrow. Collapsed shows the remaining count, e.g.
            // change_count 4 reads "展开查看4条回复" with a down arrow.
            if (node.expandOrCollapse) {
                helper.setText(R.id.tv_comment_load_more, "收起")
                helper.setImageResource(R.id.iv_comment_load_more, R.drawable.ic_comment_up)
            } else {
                helper.setText(R.id.tv_comment_load_more, "展开查看${node.change_count}条回复")
                helper.setImageResource(R.id.iv_comment_load_more, R.drawable.ic_comment_down)
            }
        }

        override fun onChildClick(
                helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Shared handler for button taps in all three row types. It dispatches on the id of the tapped
     * view.
     */
    fun onChildClick(
            helper: BaseViewHolder, view: View, data: BaseNode, position: Int
    ) {
        when (view.id) {
            // The like is toggled and counted on screen first, then the request is sent. Its
            // response is ignored, so a failed request leaves the local change in place.
            R.id.ll_comment_like -> {
                // A local: liking a comment leaves the reply target (the field clickBean) as it was.
                val clickBean = data as NewCommentBean
                val likeLayout = view.findViewById<RLinearLayout>(R.id.ll_comment_like_img)
                likeLayout.isSelected = !likeLayout.isSelected
                if (likeLayout.isSelected) {
                    clickBean!!.is_like = 1
                    clickBean!!.like_num++
                } else {
                    clickBean!!.is_like = 0
                    clickBean!!.like_num--
                }
                view.findViewById<TextView>(R.id.tv_comment_like_count).text =
                        clickBean!!.like_num.toString()

                liveApi.videoLikeNew(LiveBiz.videoId, clickBean!!.id.toString())
                        .bindMain(this)
                        .normalSub({})
            }
            // Unlike a row tap, the reply button opens the composer with only the comment id and
            // no author name.
            R.id.tv_comment_reply -> {
                clickBean = data as NewCommentBean
                replyParentPosition = parentNodeList.indexOfFirst { it.id.toString() == clickBean!!.first_level_id }
                requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(position)
                ReleaseCommentDia.newInstance(clickBean!!.id.toString()).show(fragmentManager)
            }
            // Example, with five replies: the first tap loads three and leaves "展开查看2条回复". The
            // second loads from offset 3 and shows "收起". The third removes all five, and
            // change_count becomes 5 again.
            R.id.ll_comment_load_more -> {
                val childNode = data as RootFooterNode
                replyParentPosition = childNode.parentPosition
                // Collapsing resets the footer, so expanding starts over from offset 0 with
                // change_count set to the number of replies removed.
                if (childNode.expandOrCollapse) {
                    var removeSize = parentNodeList[childNode.parentPosition].childNode!!.size
                    childNode.change_count = removeSize
                    childNode.childCommentSize = 0
                    YLog.d(parentNodeList[childNode.parentPosition].childNode?.size)
                    // Removing from the last index down keeps the lower indices valid as each
                    // reply goes.
                    for (i in removeSize - 1 downTo 0) {
                        adapter.nodeRemoveData(parentNodeList[childNode.parentPosition], i)
                        adapter.notifyItemChanged(i)
                    }
                    view.isSelected = false
                    view.findViewById<TextView>(R.id.tv_comment_load_more).text =
                            "展开查看" + removeSize + "条回复"
                    view.findViewById<ImageView>(R.id.iv_comment_load_more)
                            .setImageDrawable(getDrawable(R.drawable.ic_comment_down))
                    //Footer 收起
                    childNode.expandOrCollapse = false
                } else {
                    // More than three replies remain, so the next three are fetched and the footer
                    // stays collapsed with three fewer to go.
                    if (childNode.change_count > 3) {
                        childNode.childCommentSize =
                                parentNodeList[childNode.parentPosition].childNode!!.size
                        loadChildCommentList(
                                childNode.parentId, if (parent_id == 0) 0 else comment_id, childNode.parentPosition, childNode.childCommentSize
                        )
                        childNode.change_count -= 3
                        view.findViewById<TextView>(R.id.tv_comment_load_more).text =
                                "展开查看" + childNode.change_count + "条回复"
                        view.findViewById<ImageView>(R.id.iv_comment_load_more)
                                .setImageDrawable(getDrawable(R.drawable.ic_comment_down))
                        childNode.expandOrCollapse = false
                    } else {
                        view.findViewById<TextView>(R.id.tv_comment_load_more).text = "收起"
                        view.findViewById<ImageView>(R.id.iv_comment_load_more)
                                .setImageDrawable(getDrawable(R.drawable.ic_comment_up))
                        childNode.childCommentSize =
                                parentNodeList[childNode.parentPosition].childNode!!.size
                        loadChildCommentList(
                                childNode.parentId, if (parent_id == 0) 0 else comment_id, childNode.parentPosition, childNode.childCommentSize
                        )
                        childNode.expandOrCollapse = true
                    }
                }
            }
        }
    }

    /**
     * Footer row under a top-level comment. parentId is that comment's id, and parentPosition is
     * its index in parentNodeList. change_count is the number of replies not yet shown, and
     * childCommentSize is the offset of the next reply fetch.
     */
    inner class RootFooterNode(
            var parentId: Int,
            var comment_count: Int,
            var parentPosition: Int,
            var expandOrCollapse: Boolean,
            var childCommentSize: Int
    ) : BaseNode(), NodeFooterImp {
        /**
         * Starts at comment_count and then changes as batches load or collapse; comment_count
         * itself is never updated.
         */
        var change_count = comment_count

        /**
         * A footer has no children and no footer of its own.
         */
        override val childNode: MutableList<BaseNode>? = null
        override var footerNode: BaseNode? = null
    }

    /**
     * Stores the current rows and top-level list in LiveBiz so a reopened dialog for this video
     * skips the first request.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The reply target is cleared, so a reopened dialog does not keep replying to the last
        // chosen comment.
        clickBean = null
        //处理评论数据
        LiveBiz.cacheVideoId = LiveBiz.videoId
        LiveBiz.cacheVideoComment = adapter.data
        LiveBiz.cacheVideoParentComment = parentNodeList
        // Collected first and removed afterwards, because removing inside forEach would alter the
        // list while it is being iterated.
        val list = ArrayList<BaseNode>()
        LiveBiz.cacheVideoComment.forEach {
            if (it is NewCommentBean) {
                if (it.parent_id != 0) {
                    list.add(it)
                }
            }
        }
        // Only replies are dropped from the cache; top-level comments and footer rows stay.
        LiveBiz.cacheVideoComment.removeAll(list)
    }

    /**
     * Node adapter that joins the three providers. Only top-level rows span the full width in a
     * grid layout.
     */
    inner class CommentAdapter : BaseNodeAdapter() {
        init {
            addFullSpanNodeProvider(ParentNodeProvider())
            addNodeProvider(ChildNodeProvider())
            addFooterNodeProvider(ExpandNodeProvider())
        }

        /**
         * Maps each node to a provider's itemViewType: 0 for a top-level comment, 1 for a reply, 2
         * for a footer, and -1 for any other node.
         */
        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            val node = data[position]
            return when (node) {
                is NewCommentBean -> {
                    if (node.parent_id == 0) 0 else 1
                }
                is RootFooterNode -> {
                    2
                }
                else -> {
                    -1
                }
            }
        }
    }

    /**
     * Colours each mentioned nickname, together with the character just before it, at that name's
     * first occurrence in the content.
     */
    private fun resolveCommentContent(content: String, at_person: List<UserBean>): SpannableStringBuilder {
        var myCont = SpannableStringBuilder(content)
        at_person.forEachIndexed { index, it ->
            YLog.d(content.indexOf(at_person[index].nick_name))
            //起点前移一位，连同昵称前的 @ 一起着色
            val start = content.indexOf(at_person[index].nick_name) - 1
            // Example: content "hi @Tom ok" and nick_name "Tom" give indexOf 4, start 3 and end 7,
            // so "@Tom" is coloured.
            val end = content.indexOf(at_person[index].nick_name) + at_person[index].nick_name.length
            var str = content.substring(start, end)
            var coloredMention = RxTextTool.getBuilder(str).setTextColor(getcolor(R.color.c_3e6)).create()
            // The replacement has the same text and length as the span it replaces, so offsets
            // computed on content stay valid for later mentions.
            myCont = myCont.replace(start, end, coloredMention)
        }
        return myCont
    }
}
