/*
 * Shows one user's short videos from a single category as a three-column grid that is loaded page
 * by page. The fragment arguments fix the category and whether the list is the viewer's own. The
 * own flag decides which user id is queried, enables refreshes from the event bus, and changes how
 * each cell is drawn. Tapping a cell opens the player with the whole loaded list.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.getBooleanArgument
import a.tlib.utils.getIntArgument
import a.tlib.utils.setPaddingPT
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.util.goodsCommonOptions

class MineChildFra : BaseRVFra<ShortVideoBean, MineChildFra.MineChildAdapter>() {

//    4-待审核 5-未通过
    var type:Int = 1
    /**
     * True when the list belongs to the signed-in user; it also hides the watched badge in every
     * cell.
     */
    var isSelf = false
    /**
     * Stays empty until onViewInited fills it, and is then sent with every list request.
     */
    var userId = ""
    companion object {
        private const val USERID = "userid"
        private var TYPE = "type"
        private var IS_SELF = "isSelf"
        @JvmStatic
        fun newInstance(type: Int, isSelf: Boolean = false): MineChildFra {
            val fragment = MineChildFra()
            val bundle = Bundle()
            // Only the category and the own flag are stored; the user id is resolved later from
            // shared user state.
            IntentUtil.fillBundleArguments(bundle, arrayOf(TYPE to type, IS_SELF to isSelf))
            fragment.arguments = bundle
            return fragment
        }
    }



    override fun onViewInited() {
        type = getIntArgument(TYPE)
        isSelf = getBooleanArgument(IS_SELF)
        // An own list queries the signed-in user's id; otherwise it uses the id of the video
        // author held in LiveBiz.
        userId = if (isSelf) {
            UserBiz.userId
        } else {
            LiveBiz.videoUserId
        }
        // Only the own category-1 list gets its own empty-state layout.
        if (type == 1 && isSelf) {
            lv?.mEmptyViewResId = R.layout.layout_empty_mine_video
        }
        setEnableRefresh(false)
        rv.layoutManager = GridLayoutManager(act, 3)
        rv.setPaddingPT(0, 6, 0, 6)
        rv.addItemDecoration(GridSpaceItemDecoration(3, false))
        showLoading()
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            if (type==1||type==3) {
                VideoAct.start(act, adapter.data, position, dia_type = type, is_mine = true)
            } else {
                VideoAct.start(act, adapter.data, position, is_mine = true)
            }
        })
        // Another screen posts a category number here. The list reloads only if it is the viewer's
        // own and the number matches, so posting 4 refreshes the own pending list but not the
        // rejected one.
        LiveEventBus.get("mine_video_refresh", Int::class.java).observe(this, Observer {
            if (it!=null) {
                if (type == it && isSelf) {
                    refresh()
                }
            }
        })
    }

    override fun loadListData() {
        // Requests the current page for this user and category; the result or the error goes back
        // to the base list handling.
        liveApi.mineVideoList(userId, type, page).bindMain(this).normalSub({
            loadSuccess(it.data)
        }, {
            loadFailure(it)
        })
    }

    override var adapter: MineChildAdapter = MineChildAdapter()

    inner class MineChildAdapter : BaseTAdapter<ShortVideoBean>(R.layout.item_mine_child) {
        override fun convert(holder: MyViewHolder, item: ShortVideoBean) {
            // Watched ids live in a shared set, so the badge shows only for a watched video in
            // someone else's list.
            val hasLook = LiveBiz.hasPlaySet.contains(item.id)
            holder.setGone(R.id.tv_has_look, !hasLook || isSelf)
            holder.setImageUrl(R.id.iv_video, item.cover_url, goodsCommonOptions)
            holder.setText(R.id.tv_love, LiveBiz.getLookShortVideoNo(item.like_num))
            // The pinned label shows for any is_top other than 0.
            holder.setGone(R.id.tv_is_top, item.is_top==0)
            // Categories 4 and 5 replace the like count with review text; for other categories
            // this method leaves the info view unchanged.
            when (type) {
                4 -> {
                    holder.setGone(R.id.tv_love, true)
                    // An empty review note falls back to the fixed pending label; a non-empty note
                    // is shown as it is.
                    if (item.man_result_info.isEmpty()) {
                        holder.setText(R.id.tv_info, "待审核")
                    } else {
                        holder.setText(R.id.tv_info, item.man_result_info)
                    }
                }
                5 -> {
                    holder.setGone(R.id.tv_love, true)
                    // An empty reason shows no text, as the layout does.
                    if (item.man_result_info.isNotEmpty()) {
                        holder.setText(R.id.tv_info, item.man_result_info)
                    } else {
                        // Cells are reused, so clearing the text keeps an earlier row's note from
                        // showing here.
                        holder.setText(R.id.tv_info, "")
                    }
                }
            }
        }

    }
}
