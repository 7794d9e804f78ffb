/*
 * Shows the @-mention user picker for comments as a bottom sheet. The init block sets the slide-up
 * animation, full width, a 0.55 height scale and bottom gravity. Once the view exists,
 * onViewInited sets the window flag, gives the RecyclerView a vertical LinearLayoutManager and
 * this adapter, and then calls loadListData. loadListData fills the shared list and hands it to
 * the adapter. The adapter draws each AtUserBean's avatar and nickname.
 */
package com.norralio.video.ui.video.dia

import a.tlib.base.BaseRVDia
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder

import android.view.Gravity
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norralio.video.R
import com.norralio.video.util.userCommonOptions

import java.io.Serializable

// 评论@底部弹窗
class AtUserListDia() :
    BaseRVDia<AtUserListDia.AtUserBean, AtUserListDia.AtUserAdapter>() {

    init {
        setAnimStyle(R.style.DiaAnimBottom)
        setWidthScale(1f)
        setHeightScale(.55f)
        setGravity(Gravity.BOTTOM)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AtUserListDia {
            return AtUserListDia()
        }
    }

    override var adapter = AtUserAdapter()

    private var list = mutableListOf<AtUserBean>()
    override fun onViewInited() {
        // FLAG_ALT_FOCUSABLE_IM stops this window from working with the input method, so it can
        // sit above the soft keyboard.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        // The layout manager and adapter must be attached before loadListData, because setList
        // fills the adapter that the RecyclerView shows.
        rv.layoutManager = LinearLayoutManager(act, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        loadListData()
    }


    /**
     * Each call appends six fixed entries to the same list and then passes the whole list to
     * setList.
     */
    override fun loadListData() {
        list.add(AtUserBean("", "名字1"))
        list.add(AtUserBean("", "名字2"))
        list.add(AtUserBean("", "名字3"))
        list.add(AtUserBean("", "名字4"))
        list.add(AtUserBean("", "名字5"))
        list.add(AtUserBean("", "名字6"))
        adapter.setList(list)
    }


    inner class AtUserAdapter :
        BaseQuickAdapter<AtUserBean, MyViewHolder>(R.layout.item_at_user, null) {
        override fun convert(holder: MyViewHolder, item: AtUserBean) {
            // The avatar loads with userCommonOptions, so every row uses the same image settings.
            holder.setImageUrl(R.id.ivHead, item.avatar, userCommonOptions)
            holder.setText(R.id.tvUserName, item.nickname)
        }
    }

    /**
     * Row model with an avatar reference and a nickname; it implements IRVListBean so it fits
     * BaseRVDia's item type.
     */
    inner class AtUserBean(
        var avatar: String,
        var nickname: String,
    ) : IRVListBean, Serializable


}
