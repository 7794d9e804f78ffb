/*
 * Shows a paged, searchable list of users whose kind is set by an integer type argument, and lets
 * the user follow, unfollow, open a profile or open a removal dialog for each row. loadListData
 * and search both fetch rows through liveApi.followList using the shared page, page_size and
 * AppBiz.searchContent. They turn each item into a FollowUserBean stamped with the type and pass
 * followList to loadSuccess. FollowUserAdapter picks which of three follow buttons to show from
 * the string flags i_to_list and list_to_i. Button clicks swap visibility at once, but they change
 * the bean's i_to_list only after the request succeeds.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.showNormalToast

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast


import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.AppBiz
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.user.dialog.DelFansDia

import java.io.Serializable

import kotlin.jvm.JvmStatic

class FollowUserListFra : BaseRVFra<FollowUserListFra.FollowUserBean,FollowUserListFra.FollowUserAdapter>() {

    companion object {
        /**
         * Bundle key that newInstance writes the type under and that loadListData and search read
         * back with getIntArgument.
         */
        private var TYPE = "type"
        @JvmStatic
        fun newInstance(type: Int): FollowUserListFra {
            val fragment = FollowUserListFra()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }

    override var adapter = FollowUserAdapter()
    private var type = 0
    /**
     * Rows asked for per request; it is sent as a string along with the current page.
     */
    private var page_size = 10
    /**
     * Cleared at the start of every load and filled only from that response, so it holds one
     * response's rows when passed to loadSuccess.
     */
    var followList = mutableListOf<FollowUserBean>()


    /**
     * Shape of the list response: two counts as strings plus the rows, of which the loading code
     * reads only list.
     */
    class FollowUserListBean{
        var follow_num = ""
        var fans_num = ""
        var list = mutableListOf<FollowUserBean>()
    }


    override fun onViewInited() {
        // Clears the shared search text so the first load here is unfiltered, whatever an earlier
        // screen left in it.
        AppBiz.searchContent = ""

        // Before opening a profile, installs a callback on MineOtherAct. It copies the reported
        // is_follow into i_to_list of every row with the same user_id, then redraws the whole
        // list.
        adapter.setOnItemClickListener { adapter, view, position ->
            MineOtherAct.onFollowChanged = { user ->
                this@FollowUserListFra.adapter.data.forEach { bean ->
                    if (bean.user_id == user.user_id) {
                        bean.i_to_list = user.is_follow.toString()
                    }
                }
                YLog.d(this@FollowUserListFra.adapter.data.size)
                this@FollowUserListFra.adapter.notifyDataSetChanged()
            }
            // Inside the lambda, this is the fragment, so this.adapter is the fragment's own
            // adapter, not the listener's adapter parameter.
            MineOtherAct.start(act,this.adapter.getItem(position).user_id)
        }

        loadListData()


        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when(view.id){
                R.id.iv_del_fans -> {
                    // Opens the removal dialog with the row's avatar and user id; the list itself
                    // is not changed here.
                    DelFansDia.newInstance(item.headimg, item.user_id).show(this@FollowUserListFra.childFragmentManager)
                }
                R.id.tv_mutual_follow -> {//取消关注
                    // The toast and setting i_to_list to "0" wait for a successful response, but
                    // the buttons below are swapped immediately, before any response arrives.
                    liveApi.unFollowAnchor(item.user_id)
                        .bindMain(act)
                        .normalSub({
                            showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                            item.i_to_list = "0"
                        })
                    // Works on the bound row view directly; getViewByPosition gives null for a row
                    // not on screen, and the safe call then skips it.
                    adapter.getViewByPosition(position, R.id.tv_mutual_follow)?.visibility = View.INVISIBLE
                    adapter.getViewByPosition(position, R.id.tv_follow)?.visibility = View.VISIBLE
                }
                R.id.tv_follow -> {//关注点击
                    liveApi.followAnchor(item.user_id)
                        .bindMain(act)
                        .normalSub({
                            showNormalToast("关注成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                            item.i_to_list = "1"
                        })
                    adapter.getViewByPosition(position, R.id.tv_follow)?.visibility = View.INVISIBLE
                    // list_to_i picks the replacement button: "1" shows the mutual button,
                    // anything else the cancel button. This matches what convert draws once
                    // i_to_list is "1".
                    if ("1" == item.list_to_i) {
                        adapter.getViewByPosition(position, R.id.tv_mutual_follow)?.visibility = View.VISIBLE
                    } else {
                        adapter.getViewByPosition(position, R.id.tv_cancel_follow)?.visibility = View.VISIBLE
                    }
                }
                R.id.tv_cancel_follow -> {//取消关注点击
                    // Same flow as the mutual-follow branch, ending with the follow button
                    // visible.
                    liveApi.unFollowAnchor(item.user_id)
                        .bindMain(act)
                        .normalSub({
                            showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                            item.i_to_list = "0"
                        })
                    adapter.getViewByPosition(position, R.id.tv_cancel_follow)?.visibility = View.INVISIBLE
                    adapter.getViewByPosition(position, R.id.tv_follow)?.visibility = View.VISIBLE
                }
            }

        }


    }


    override fun loadListData() {
        // Read again on every load, so each request uses the value given to newInstance.
        type = getIntArgument(TYPE)
        followList.clear()

        liveApi.followList(type.toString(), page.toString(),page_size.toString(), AppBiz.searchContent)
            .bindMain(this)
            .normalSub({
                // An empty or missing list on page 1 shows the empty layout and skips loadSuccess.
                // On a later page, non-null data with an empty list takes the else branch and
                // passes an empty followList to loadSuccess.
                if(it.data?.list.isNullOrEmpty() && page ==1)
                {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                }else{
                    // Each item becomes a new bean carrying the request type as a string, which
                    // convert later compares with "1".
                    it.data!!.list.forEach { item ->
                        followList.add(FollowUserBean(item.user_id, item.nick_name, item.description, item.headimg, item.i_to_list, item.list_to_i,type.toString()))
                    }
                    loadSuccess(followList)
                }
            })
    }

    fun search()
    {
        type = getIntArgument(TYPE)
        followList.clear()
        // Resets to the first page so a new search term starts over; the rest matches
        // loadListData.
        page = 1
        liveApi.followList(type.toString(), page.toString(),page_size.toString(), AppBiz.searchContent)
            .bindMain(this)
            .normalSub({

                if(it.data?.list.isNullOrEmpty() && page ==1)
                {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                }else{
                    it.data!!.list.forEach { item ->
                        followList.add(FollowUserBean(item.user_id, item.nick_name, item.description, item.headimg, item.i_to_list, item.list_to_i,type.toString()))
                    }
                    loadSuccess(followList)
                }
            })
    }

    /**
     * The constructor takes plain parameters, not properties. init copies them into mutable vars,
     * so the click handlers and the profile callback can change the flags later.
     */
    class FollowUserBean(
        user_id: String,
        nick_name: String,
        description: String = "",
        headimg: String,
        i_to_list: String = "",
        list_to_i: String = "",
        type: String = ""
    ) : IRVListBean,
        Serializable {
        var user_id = ""
        var nick_name = ""
        var description = ""
        var headimg = ""
        var i_to_list = ""
        var list_to_i = ""
        var type = ""

        init {
            this.user_id = user_id
            this.nick_name = nick_name
            this.description = description
            this.headimg = headimg
            this.i_to_list = i_to_list
            this.list_to_i = list_to_i
            this.type = type
        }

        /**
         * Only delegates, adding nothing to the IRVListBean behaviour.
         */
        override fun getLastId(): String {
            return super.getLastId()
        }
    }

    class FollowUserAdapter :
        BaseQuickAdapter<FollowUserListFra.FollowUserBean, MyViewHolder>(R.layout.item_follow_user) {
        init {
            // Only these four view ids reach the fragment's child click listener.
            addChildClickViewIds(
                R.id.tv_mutual_follow,
                R.id.tv_follow,
                R.id.tv_cancel_follow,
                R.id.iv_del_fans
            )
        }

        override fun convert(holder: MyViewHolder, item: FollowUserListFra.FollowUserBean) {

            holder.setImageUrl(R.id.iv_user_avatar, item.headimg)
            holder.setText(R.id.tv_user_nickname, item.nick_name)
            // Uses a fixed placeholder text when description is empty.
            holder.setText(
                R.id.tv_user_introduce,
                if (item.description.isEmpty()) "这个人很懒，什么都没有写~" else item.description
            )

            //  0  0  没关注   显示关注
            if (item.i_to_list == "0" && item.list_to_i == "0") {
                // Four separate checks cover the four "0"/"1" combinations of i_to_list and
                // list_to_i. Any other value, such as an empty string, matches none, and the
                // recycled holder keeps its old visibility. For example, i_to_list "1" with
                // list_to_i "0" shows only the cancel button.
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_cancel_follow, false)
                holder.setVisible(R.id.tv_follow, true)
            }
            //  1  1  互相关注显示相互关注
            if (item.i_to_list == "1" && item.list_to_i == "1") {
                holder.setVisible(R.id.tv_mutual_follow, true)
                holder.setVisible(R.id.tv_cancel_follow, false)
                holder.setVisible(R.id.tv_follow, false)
            }
            //  1 0  显示取消关注按钮
            if (item.i_to_list == "1" && item.list_to_i == "0" ) {
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_cancel_follow, true)
                holder.setVisible(R.id.tv_follow, false)
            }
            //  0  1  粉丝，显示关注
            if (item.i_to_list == "0" && item.list_to_i == "1" ) {
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_cancel_follow, false)
                holder.setVisible(R.id.tv_follow, true)
            }
            // Type "1" hides the delete button and labels the follow button "关注". Every other type
            // shows the delete button and labels it "回关".
            if(item.type=="1"){
                holder.setGone(R.id.iv_del_fans, true)
                holder.setText(R.id.tv_follow, "关注")
            }else{
                holder.setGone(R.id.iv_del_fans, false)
                holder.setText(R.id.tv_follow, "回关")
            }
        }
    }


}
