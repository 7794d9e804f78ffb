/*
 * Shows search results for AppBiz.searchContent in one of three modes, chosen by the int argument:
 * 4 shows up to three users, 5 shows videos, and 6 shows both sections. loadDataList resets the
 * page and both lists, wires layout managers and click handlers, and then sends one search
 * request. The response fills the lists and toggles ll_user, ll_video and the loading view lv.
 * Follow and unfollow taps call the API and post the changed user on the
 * "refresh_search_user_follow" bus, which each instance observes through refreshUI to keep
 * is_follow in step. Row taps open MineOtherAct or VideoAct.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.gone
import a.tlib.utils.setPaddingPT
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.donkingliang.labels.LabelsView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.AppBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.util.goodsCommonOptions
import com.norralio.video.util.userCommonOptions
import kotlinx.android.synthetic.main.fra_search_result_list.*
import java.io.Serializable
import java.util.ArrayList

class SearchResultListFra : BaseFragment() {
    companion object {
        /**
         * Bundle key under which newInstance stores the mode and getIntArgument reads it back.
         */
        private const val TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): SearchResultListFra {
            return SearchResultListFra().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf(TYPE to type))
                }
            }
        }
    }

    /**
     * Holds 0 until initView reads the argument.
     */
    private var type: Int = 0
    override var layoutId = R.layout.fra_search_result_list
    /**
     * The backing list handed to userAdapter.setList. Each load clears it first, so results from
     * an earlier search are not appended to.
     */
    private var userList = mutableListOf<UserBean>()
    var userAdapter = UserSearchResultAdapter()
    private var videoList = mutableListOf<ShortVideoBean>()
    private var videoAdapter = VideoSearchResultAdapter()

    /**
     * loadDataList resets this to 1 before it builds the request, so every request asks for page
     * 1. The increment only takes effect after that request.
     */
    private var page: Int = 1

    /**
     * Loads once, then subscribes to follow changes with this fragment as the lifecycle owner.
     */
    override fun initView() {
        type = getIntArgument(TYPE)
        loadDataList()
        LiveEventBus.get<UserBean>("refresh_search_user_follow").observe(this) { refreshUI(it) }
    }

    /**
     * Public and repeatable, for example when a new query is set. It re-reads the type and the
     * query and resets all state, and it reassigns the layout managers and listeners on every
     * call.
     */
    fun loadDataList() {
        type = getIntArgument(TYPE)
        page = 1
        val content = AppBiz.searchContent
        userList.clear()
        videoList.clear()

        rv_users.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_users.adapter = userAdapter
        // The onFollowChanged slot is reassigned on every row click, so only the latest callback receives
        // the follow state MineOtherAct reports back. It is set before start so it is in place
        // when that screen opens.
        userAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            MineOtherAct.onFollowChanged = { userBean ->
                userList.map { user ->
                    if (user.user_id == userBean.user_id) {
                        user.is_follow = userBean.is_follow
                    }
                }
                userAdapter.notifyDataSetChanged()
            }
            // Opens the profile of the tapped row's user.
            MineOtherAct.start(act, userAdapter.getItem(i).user_id)
        }
        userAdapter.setOnItemChildClickListener { adapter, view, position ->
            val user = userAdapter.getItem(position)
            // Both ids are registered in UserSearchResultAdapter's init; without that, this
            // listener would not fire for them.
            when (view.id) {
                R.id.tv_btn_follow -> {
                    // is_follow changes only after the request succeeds; the updated user is
                    // posted on the bus, and refreshUI redraws its rows on every tab.
                    liveApi.followAnchor(user.user_id).bindMain(act).normalSub {
                        showNormalToast("关注成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        user.is_follow = 1
                        LiveEventBus.get<UserBean>("refresh_search_user_follow").post(user)
                    }
                }
                // Mirrors the follow branch but sets is_follow to 0 after a successful unfollow.
                R.id.tv_btn_follow_mutual -> {
                    liveApi.unFollowAnchor(user.user_id).bindMain(act).normalSub {
                        showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        user.is_follow = 0
                        LiveEventBus.get<UserBean>("refresh_search_user_follow").post(user)
                    }
                }
            }
        }

        rv_videos.layoutManager = GridLayoutManager(context, 2)
        rv_videos.setPaddingPT(10, 10, 10, 10)
        // One spacing decoration, however often the list loads.
        if (rv_videos.itemDecorationCount == 0) rv_videos.addItemDecoration(GridSpaceItemDecoration(20, false))
        rv_videos.adapter = videoAdapter
        // Passes the whole video list and the tapped index, so VideoAct starts at the tapped item.
        videoAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            VideoAct.start(act, videoAdapter.data, i)
        }
        lv.showLoading()
        // All arguments go out as strings, with the mode number used as the search type.
        liveApi.search(type.toString(), content, page.toString())
            .bindMain(this)
            .normalSub {
                val data = it.data
                if (data != null) {
                    lv.showContent()
                    // An empty result means both lists are empty. In that case page is not
                    // advanced. If type 4 gets no users but some videos, the response passes this
                    // check and reaches the empty state at the inner check instead.
                    if (data.search_user.isNullOrEmpty() && data.search_live.isNullOrEmpty()) {
                        lv.showEmpty(R.layout.layout_empty_gift_view)
                        return@normalSub
                    }
                    page++
                    when (type) {
                        // Users only, so the video section is hidden.
                        4 -> {
                            ll_video.gone(true)
                            if (data.search_user.isNullOrEmpty()) {
                                lv.showEmpty(R.layout.layout_empty_gift_view)
                            } else {
                                // at most three users are shown
                                var size = 3
                                // size becomes min(3, count). For example, 5 users give 3 rows and
                                // 2 users give 2 rows.
                                if (data.search_user.size < size) {
                                    size = data.search_user.size
                                }
                                (0 until size).forEach { i ->
                                    userList.add(data.search_user[i])
                                }
                                userAdapter.setList(userList)
                            }
                        }
                        // Videos only. The user section is hidden and every returned video is
                        // added.
                        5 -> {
                            ll_user.gone(true)
                            if (data.search_live.isNullOrEmpty()) {
                                lv.showEmpty(R.layout.layout_empty_gift_view)
                            } else {
                                videoList.addAll(data.search_live)
                                videoAdapter.setList(videoList)
                            }
                        }
                        // Each section is shown or hidden by whether its own list has entries. The
                        // case where both are empty has already returned above.
                        6 -> {
                            if (data.search_user.isNullOrEmpty()) {
                                ll_user.gone(true)
                            } else {
                                ll_user.gone(false)
                                var size = 3
                                if (data.search_user.size < size) {
                                    size = data.search_user.size
                                }
                                (0 until size).forEach { i ->
                                    userList.add(data.search_user[i])
                                }
                                userAdapter.setList(userList)
                            }
                            if (data.search_live.isNullOrEmpty()) {
                                ll_video.gone(true)
                            } else {
                                ll_video.gone(false)
                                videoList.addAll(data.search_live)
                                videoAdapter.setList(videoList)
                            }
                        }
                    }
                }
            }
    }

    /**
     * Runs for every post on the bus, including this fragment's own posts. It copies is_follow to
     * every row with the same user_id and then redraws the whole list.
     */
    fun refreshUI(userBean: UserBean) {
        userList.map {
            if (it.user_id == userBean.user_id) {
                it.is_follow = userBean.is_follow
            }
        }
        userAdapter.notifyDataSetChanged()
    }

    /**
     * Draws one user row: avatar, nickname, a follow button or an unfollow button, and labels.
     */
    class UserSearchResultAdapter : BaseQuickAdapter<UserBean, MyViewHolder>(R.layout.item_search_result_user) {
        init {
            addChildClickViewIds(R.id.tv_btn_follow, R.id.tv_btn_follow_mutual)
        }

        override fun convert(holder: MyViewHolder, item: UserBean) {
            val labelList: MutableList<String> = ArrayList()
            holder.setImageUrl(R.id.iv_user_avatar, item.headimg, userCommonOptions)
            holder.setText(R.id.tv_nickname, item.nick_name)
            // is_follow 1 shows tv_btn_follow_mutual, and any other value shows tv_btn_follow.
            // Exactly one of the two is visible.
            if (item.is_follow == 1) {
                holder.setVisible(R.id.tv_btn_follow_mutual, true)
                holder.setVisible(R.id.tv_btn_follow, false)
            } else {
                holder.setVisible(R.id.tv_btn_follow_mutual, false)
                holder.setVisible(R.id.tv_btn_follow, true)
            }
            // Age and constellation become labels only when non-empty, so a row has zero, one or
            // two labels.
            if (!item.age.isNullOrEmpty()) labelList.add(item.age)
            if (!item.constellation.isNullOrEmpty()) labelList.add(item.constellation)
            val labelsView: LabelsView = holder.getView(R.id.lv_label)
            labelsView.setLabels(labelList)
        }
    }

    /**
     * Draws one video cell: title, cover, like count, and the uploader's avatar and "@"-prefixed
     * nickname.
     */
    class VideoSearchResultAdapter : BaseQuickAdapter<ShortVideoBean, MyViewHolder>(R.layout.item_search_result_video) {
        override fun convert(holder: MyViewHolder, item: ShortVideoBean) {
            holder.setText(R.id.tv_content, item.title)
            holder.setImageUrl(R.id.iv_video_pic, item.cover_url, goodsCommonOptions)
            holder.setText(R.id.tv_like, item.like_num.toString())
            holder.setImageUrl(R.id.iv_user_avatar, item.user?.headimg, userCommonOptions)
            holder.setText(R.id.tv_nickname, "@" + item.user?.nick_name)
        }

    }

    /**
     * Its search_user and search_live fields match the names the search handler reads. Both start
     * as empty mutable lists.
     */
    class SearchResultListBean : Serializable {
        var search_user = mutableListOf<UserBean>()
        var search_live = mutableListOf<ShortVideoBean>()
    }
}
