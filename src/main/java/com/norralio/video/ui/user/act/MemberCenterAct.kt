/*
 * Shows a member-benefits screen: a vertical list of three fixed benefit entries and a button that
 * opens the payment dialog. When the view is ready, the title is set, the title bar is made
 * translucent, then loadListData fills the list and binds the adapter, and setClick wires the
 * button. The adapter draws each bean's image, title and content into the item layout.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.BaseTAdapter
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.ui.user.dialog.MemberPayDia
import java.io.Serializable

class MemberCenterAct : BaseRVAct<MemberCenterAct.MemberInterestBean, MemberCenterAct.MemberInterestAdapter>() {
    override var adapter: MemberInterestAdapter = MemberInterestAdapter()
    override val layoutId: Int = R.layout.act_member_center

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MemberCenterAct::class.java))
        }
    }

    override fun onViewInited() {
        setTitle("会员中心")
        titleBar!!.setBarColor(R.color.translucent)
        loadListData()
        setClick()

    }

    /**
     * Entries are only ever appended here, never cleared, so a second call of loadListData would
     * hand the adapter six entries, then nine.
     */
    val list: MutableList<MemberInterestBean> = ArrayList()
    override fun loadListData() {
        list.add(MemberInterestBean(R.drawable.ic_member_interest1, "测试标题1", "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"))
        list.add(MemberInterestBean(R.drawable.ic_member_interest2, "测试标题1", "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"))
        list.add(MemberInterestBean(R.drawable.ic_member_interest3, "测试标题1", "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"))
        // The layout manager and adapter are attached inside loadListData, so the list cannot show
        // anything until this method has run once.
        rv.layoutManager=LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rv.adapter=adapter

        adapter.setList(list)
    }

    private fun setClick() {
        findViewById<RTextView>(R.id.tv_member_btn)//开通会员
                .setSingClick {
                    // Each click builds a new dialog instance and shows it on this activity's
                    // fragment manager.
                    MemberPayDia.newInstance().show(supportFragmentManager)
                }

    }

    class MemberInterestAdapter : BaseTAdapter<MemberInterestBean>(R.layout.item_member_interest) {
        override fun convert(holder: MyViewHolder, item: MemberInterestBean) {
            holder.setImageResource(R.id.iv_interest, item.img)
            holder.setText(R.id.tv_interest_title, item.title)
            holder.setText(R.id.tv_interest_content, item.content)
        }
    }
    /**
     * img is a constructor property, while title and content are plain parameters copied into
     * mutable properties in init.
     */
    class MemberInterestBean(var img: Int, title: String, content: String) : IRVListBean, Serializable {
        var title: String = ""
        var content: String = ""

        init {
            this.title = title
            this.content = content
        }
    }
}
