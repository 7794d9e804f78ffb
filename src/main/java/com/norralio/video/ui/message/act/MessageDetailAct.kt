/*
 * Shows one category of the user's messages (comments, likes, @-mentions or follows) as a paged
 * list, with the unread count in the title. start() puts the category and the count text into the
 * intent, and onViewInited reads them, sets the title, wires the RecyclerView and the
 * refresh/load-more handlers, then loads the first page. loadListData appends each page of 10 to
 * the shared list that the adapter shows, and convert reads the same branch to decide which row
 * views appear. Tapping a row opens the related video or user page, then marks the message read,
 * lowers the title count and posts an event so other screens can refresh their counts.
 */
package com.norralio.video.ui.message.act

import a.tlib.base.BaseRVAct
import a.tlib.base.MyViewHolder
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.model.MessageBean
import com.norralio.video.ui.message.fra.MessageFra
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.util.goodsCommonOptions
import com.norralio.video.util.userCommonOptions
import com.norralio.video.util.TimeAgeUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlin.jvm.JvmStatic

class MessageDetailAct : BaseRVAct<MessageBean, MessageDetailAct.MessageAdapter>() {
    override val layoutId: Int
        get() = R.layout.act_message_detail

    /**
     * Holds every page loaded so far and is handed whole to adapter.setList on each load; a
     * refresh clears it so pages are not appended twice.
     */
    val list = mutableListOf<MessageBean>()
    override var adapter: MessageAdapter = MessageAdapter()
    /**
     * One of the MessageFra branch constants; it selects the title, the click action, the API
     * category and the row layout in convert.
     */
    var branch = 0
    /**
     * Starts from the number in msg_count and drops by one per unread row that is read on this
     * screen.
     */
    var unread_count = 0
    private var msg_count:String = ""
    override fun onViewInited() {
        branch = intent.getIntExtra(BRANCH,0)
        msg_count = intent.getStringExtra(MSG_COUNT).toString()
        if (msg_count.isNotEmpty()){
            // A non-numeric string makes toInt throw NumberFormatException; "3" gives 3.
            unread_count = msg_count.toInt()
        }
        // The title is the label plus the raw count text, so a comment branch with "5" shows "评论5"
        // and an empty count shows only the label; any other branch value sets no title.
        when(branch){
            MessageFra.BRANCH_COMMENT->{
                setTitle("评论$msg_count",1)
            }
            MessageFra.BRANCH_LIKE->{
                setTitle("点赞$msg_count",1)
            }
            MessageFra.BRANCH_AT->{
                setTitle("@我$msg_count",1)
            }
            MessageFra.BRANCH_FOLLOW->{
                setTitle("关注$msg_count",1)
            }
        }
        // A 3 px divider in c_e8e, inset 207 px on the left and 6 px on the right.
        rv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.c_e8e)
                .size(3)
                .margin(207, 6)
                .build()
        )
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        srl?.setEnableRefresh(true)
        // A pull-to-refresh restarts at page 1 and empties the list before loading, so the new
        // first page replaces the old rows.
        srl?.setOnRefreshListener {
            page = 1
            list.clear()
            loadListData()
        }
        srl?.setEnableLoadMore(true)
        // Load-more does not reset anything and relies on page having been advanced by the
        // previous successful load.
        srl?.setOnLoadMoreListener { loadListData() }
        setClick()
        loadListData()
    }

    private fun setClick() {
        // Navigation depends on the branch, but the read request below is sent for every branch.
        adapter.setOnItemClickListener { ada, view, pos ->
            val item = adapter.data[pos]
            when(branch){
                MessageFra.BRANCH_COMMENT, MessageFra.BRANCH_AT->{//评论
                    // Comment and @ rows carry the video id on the item itself; like rows carry it
                    // in push_extras_value.
                    liveApi.shortVideoInfo(item.video_id).bindMain(this).normalSub {
                            it.data?.let {
                                YLog.d("${item.level_one_fist_id},${item.comment_id}")
                                VideoAct.start(act,it.list,0,parent_id = item.level_one_fist_id, comment_id = item.comment_id)
                            }
                    }
                }
                MessageFra.BRANCH_LIKE->{//点赞
                    liveApi.shortVideoInfo(item.push_extras_value.video_id).bindMain(this).normalSub {
                        it.data?.let {
                            YLog.d("${item.level_one_fist_id},${item.comment_id}")
                            // When both ids are 0 the video opens with no comment target;
                            // otherwise both are passed on to VideoAct.
                            if(item.level_one_fist_id==0&&item.comment_id==0){
                                VideoAct.start(act,it.list,0)
                            }else{
                                VideoAct.start(act,it.list,0, parent_id = item.level_one_fist_id, comment_id = item.comment_id)
                            }
                        }
                    }
                }
                MessageFra.BRANCH_FOLLOW->{//关注
                    // The callback is assigned before the user page starts, replacing any earlier
                    // one; it copies the new follow state onto every loaded row of that user and
                    // redraws the whole list.
                    MineOtherAct.onFollowChanged = {
                        list.forEach { item ->
                            if (item.user_id == it.user_id) {
                                item.other_is_follow = it.is_follow
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                    MineOtherAct.start(act, item.user_id)
                }
            }

            // This runs alongside the navigation above, so the result may arrive after the next
            // screen is already shown; view is the tapped row captured at click time.
            liveApi.readSingleMsg(item.push_id).bindMain(this).normalSub {
                val viewIsRead = view.findViewById<View>(R.id.view_is_read)
                viewIsRead.gone(true)
                // Only a row still unread lowers the count, and only once. The title drops the number once
                // the count reaches 0, so "评论3" becomes "评论2", and then just "评论" at zero.
                if (item.is_read == 0) {
                    item.is_read = 1
                    unread_count--
                    when(branch){
                        MessageFra.BRANCH_COMMENT->{//评论
                            setTitle("评论"+(if (unread_count>0) "$unread_count" else ""),1)
                        }
                        MessageFra.BRANCH_LIKE->{//点赞
                            setTitle("点赞"+(if (unread_count>0) "$unread_count" else ""),1)
                        }
                        MessageFra.BRANCH_AT->{//@我
                            setTitle("@我"+(if (unread_count>0) "$unread_count" else ""),1)
                        }
                        MessageFra.BRANCH_FOLLOW->{//关注
                            setTitle("关注"+(if (unread_count>0) "$unread_count" else ""),1)
                        }
                    }
                }
                // Posted after every successful read request, even when the row was already read.
                LiveEventBus.get<Any?>("refresh_msg_count").post(null)
            }
        }
        // Only the ids registered in the adapter's init reach this listener.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            when(view.id){
                R.id.ll_msg_follow->{//关注
                    // The row changes only after the server call succeeds, so a failed request
                    // leaves the button as it was.
                    liveApi.followAnchor(item.user_id).bindMain(act).normalSub {
                        showNormalToast("关注成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        // The item keeps the new state for the next bind. getViewByPosition returns
                        // null for a row that is not on screen, so these calls may do nothing.
                        item.other_is_follow = 1
                        adapter.getViewByPosition(position,R.id.ll_msg_followed)?.visibility = View.VISIBLE
                        adapter.getViewByPosition(position,R.id.ll_msg_follow)?.visibility = View.INVISIBLE
                    }
                }
                R.id.ll_msg_followed->{//取消关注
                    liveApi.unFollowAnchor(item.user_id).bindMain(act).normalSub {
                        showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        // Mirrors the follow case: the item stores 0 and the two buttons swap
                        // back.
                        item.other_is_follow = 0
                        adapter.getViewByPosition(position,R.id.ll_msg_followed)?.visibility = View.INVISIBLE
                        adapter.getViewByPosition(position,R.id.ll_msg_follow)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Asks for page size 10 in the current branch. An empty first page shows the empty layout and
     * leaves page at 1. An empty later page ends load-more with no more data but still advances
     * page. A non-empty page is appended to list, the full list is set on the adapter, and page
     * advances.
     */
    override fun loadListData() {
        liveApi.fastMsgList(branch,page,10).bindMain(this).normalSub ({
                it.data?.let {d->
                    if (d.isEmpty() && page == 1) {
                        lv?.showEmpty(R.layout.layout_empty_record_view)
                    } else {
                        if (d.isEmpty()) {
                            srl?.finishRefreshWithNoMoreData()
                        } else {
                            d.forEach {
                                list.add(it)
                            }
                            adapter.setList(list)
                        }
                        page++
                    }
                }

        }, srl = srl)
    }
    private fun msgIsRead() {

    }

    /**
     * Inner so that convert can read the activity's branch.
     */
    inner class MessageAdapter : BaseQuickAdapter<MessageBean, MyViewHolder>(
        R.layout.item_message
    ) {
        init {
            // Child clicks on these three ids are forwarded to setOnItemChildClickListener.
            addChildClickViewIds(R.id.rl_follow,R.id.ll_msg_followed,R.id.ll_msg_follow)
        }
        /**
         * Each branch sets the row from scratch because rows are recycled: is_read == 1 hides the
         * unread dot, and time is in seconds and is multiplied by 1000 for TimeAgeUtil, so 60
         * becomes 60000 ms.
         */
        override fun convert(holder: MyViewHolder, item: MessageBean) {
            when(branch){
                MessageFra.BRANCH_COMMENT->{//评论
                    holder.setImageUrl(R.id.iv_msg_avatar, item.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, item.nick_name)
                    holder.setGone(R.id.view_is_read, item.is_read == 1)
                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, item.content) //用户给评论的内容
                    holder.setText(R.id.tv_msg_tip, item.tips) //提示语
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(item.time * 1000L))
                    holder.setImageUrl(R.id.iv_msg_video_cover, item.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    holder.setGone(R.id.rl_follow, true)
                }
                // Same as the comment row, but also hides tv_msg_reply.
                MessageFra.BRANCH_LIKE->{//点赞
                    holder.setImageUrl(R.id.iv_msg_avatar, item.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, item.nick_name)
                    holder.setGone(R.id.view_is_read, item.is_read == 1)
                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, item.content) //用户给评论的内容
                    holder.setText(R.id.tv_msg_tip, item.tips)
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(item.time * 1000L))
                    holder.setImageUrl(R.id.iv_msg_video_cover, item.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    holder.setGone(R.id.tv_msg_reply, true)
                    holder.setGone(R.id.rl_follow, true)
                }
                MessageFra.BRANCH_AT->{//@我
                    holder.setImageUrl(R.id.iv_msg_avatar, item.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, item.nick_name)
                    holder.setGone(R.id.view_is_read, item.is_read == 1)
                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, item.content) //用户给评论的内容
                    holder.setText(R.id.tv_msg_tip, item.tips)
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(item.time * 1000))
                    holder.setImageUrl(R.id.iv_msg_video_cover, item.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    holder.setGone(R.id.tv_msg_reply, true)
                    holder.setGone(R.id.rl_follow, true)
                }
                // Follow rows hide the content and reply parts and show the follow block;
                // other_is_follow == 1 shows the followed button, and any other value shows the
                // follow button.
                MessageFra.BRANCH_FOLLOW->{//关注
                    holder.setImageUrl(R.id.iv_msg_avatar, item.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, item.nick_name)
                    holder.setGone(R.id.view_is_read, item.is_read == 1)
                    holder.setGone(R.id.tv_msg_content, true)
                    holder.setText(R.id.tv_msg_tip, "关注了你")
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(item.time * 1000L))
                    holder.setImageUrl(R.id.iv_msg_video_cover, item.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, true)
                    holder.setGone(R.id.rl_follow, false)
                    holder.setGone(R.id.ll_msg_followed,item.other_is_follow!=1)
                    holder.setGone(R.id.ll_msg_follow,item.other_is_follow==1)
                        //隐藏就是互相关注 ；显示的就是未关注

                }
            }


        }
    }

    /**
     * Intent extra keys shared by start() and onViewInited.
     */
    companion object {
        private var BRANCH = "branch"
        private var MSG_COUNT = "msg_count"
        @JvmStatic
        fun start(act: Activity,branch: Int,msg_count:String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act, MessageDetailAct::class.java,
                    arrayOf(
                        BRANCH to branch,
                        MSG_COUNT to msg_count
                    )
                )
            )
        }
    }
}
