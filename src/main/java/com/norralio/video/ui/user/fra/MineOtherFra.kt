/*
 * Shows a user's profile: a header with avatar, name, follow state and counts above a two-tab
 * pager of MineChildFra lists. initView builds the pager, the collapsing-toolbar name fade and the
 * click handlers, then calls loadData when logged in. loadData fetches the profile through
 * liveApi.mineInfo, fills the header, and rebuilds the pager with tab titles that carry counts.
 * The cached userBean is shared state: loadData skips a request for the same user, and the follow,
 * unfollow and chat clicks act only once it is set. Successful follow changes update userBean,
 * then notify onFollowChanged and the "user_follow" bus.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.getStringArgument
import a.tlib.utils.gone
import a.tlib.utils.load
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.showGone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.IntentUtil
import android.os.Bundle
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.UserBean
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.ChatAct
import com.norralio.video.util.userCommonOptions
import kotlinx.android.synthetic.main.fra_mine_other.*

class MineOtherFra : BaseFragment() {
    companion object {
        /**
         * Argument key for the user id; newInstance(id) writes it and initView reads it back.
         */
        private var ID="id"
        @JvmStatic
        fun newInstance(): MineOtherFra {
            return MineOtherFra()
        }

        @JvmStatic
        fun newInstance(id: String): MineOtherFra {
            // The id is put into a fresh Bundle and attached as arguments before the fragment is
            // shown.
            return MineOtherFra().apply {
                val bundle = Bundle()
                IntentUtil.fillBundleArguments(bundle, arrayOf(ID to id))
                arguments = bundle
            }
        }
    }

    override var layoutId: Int=R.layout.fra_mine_other

    private var flag = true
    private var userId = ""


    // loadData replaces both lists, so the page listener always indexes into whichever fraList is
    // current.
    lateinit var fraList: List<MineChildFra>
    lateinit var titles: Array<String>
    var userBean: UserBean? = null


    override fun initView() {
        userId = getStringArgument(ID)
        // This first adapter has plain titles and the tab layout is not yet bound; tl.setViewPager
        // only runs in loadData.
        fraList= mutableListOf(MineChildFra.newInstance(1), MineChildFra.newInstance(2))
        titles= arrayOf("作品","喜欢")
        vp.adapter= FragmentPageAdapter(childFragmentManager, fraList)
        // Whether an id was passed decides the argument given to iv_back.show.
        if (userId.isEmpty()){
            iv_back.show(true)
        }else{
            iv_back.show(false)
        }

        // A page loads its list on selection only if its fragment is already attached.
        vp.setPageSelectLis{
            if (fraList[it].isAdded){
                fraList[it].loadListData()
            }
        }

        toolbar!!.setContentInsetsAbsolute(0,0)
        // The name in the toolbar fades in over the last 20% of scroll, e.g. totalScrollRange 200
        // and offset -180 give percentage 0.9 and alpha 1-(0.1*5)=0.5; at -200 alpha is 1.
        appbarlayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            var scrolled = i * 1.0f

            // 布局上移之后position<0 ，使用绝对值。
            var percentage = Math.abs(scrolled) / appBarLayout.totalScrollRange

            if (percentage > 0.8){
                tv_name2!!.visibility=View.VISIBLE
                tv_name2!!.alpha=1-((1-percentage)*5)
            }else{
                tv_name2!!.visibility=View.GONE
            }

        })

        setClick()

        // Without login nothing is fetched and the header stays unfilled.
        if (UserBiz.isLogin){
            loadData(userId)
        }

    }

    fun loadData(user_id:String?=null){
        // The request is skipped when the cached bean already has this user_id; a null id with no
        // cached bean also matches.
        if (userBean?.user_id==user_id)return
        liveApi.mineInfo(user_id)
            .bindMain(this)
            .normalSub {
                it.data?.let { item ->
                    LiveBiz.videoUserId = item.user_id
                    userBean=item
                    iv_head.load(context, item.headimg,userCommonOptions)
                    tv_name.text=item.nick_name
                    tv_name2.text=item.nick_name
                    // is_follow 0 shows the follow button; any other value shows unfollow.
                    // INVISIBLE keeps the layout space.
                    if (item.is_follow==0){
                        tv_follow.visibility=View.VISIBLE
                        tv_unfollow.visibility=View.INVISIBLE
                    }else{
                        tv_follow.visibility=View.INVISIBLE
                        tv_unfollow.visibility=View.VISIBLE
                    }

                    tv_account.text="有播号 ${item.fast_code}"
                    tv_sign.text=item.description
                    tv_follow_num.text=item.follow_num
                    tv_fans_num.text=item.fans_num
                    tv_age.showGone(item.age.isNotEmpty())
                    tv_age.text="${item.age}岁"
                    tv_sex.showGone(item.sex>0)
                    tv_sex.text=item.sexText
                    tv_sex.isSelected=item.sex==2

                    // Titles carry counts, e.g. owner_videos_num 12 gives "作品12"; the child
                    // fragments and adapter are recreated to match.
                    titles= arrayOf("作品${item.owner_videos_num}","喜欢${item.like_num}")
                    fraList= mutableListOf(MineChildFra.newInstance(1), MineChildFra.newInstance(2))
                    vp.adapter= FragmentPageAdapter(childFragmentManager, fraList)
                    tl.setViewPager(vp,titles)
                    // The first page loads after 300 ms only if it is attached by then; otherwise
                    // it waits for a page selection.
                    vp.postDelayed(Runnable {
                        if (fraList[0].isAdded){
                            fraList[0].loadListData()
                        }
                    },300)

                    if (item.is_auth){
                        tv_is_auth.show()
                        tv_is_auth.text=item.rank_name
                    }else{
                        tv_is_auth.gone()
                    }
                }
            }
    }

    private fun setClick() {
        iv_head.setSingClick {

        }

        tv_sign.setSingClick {

        }
        tv_follow.setSingClick {
            // Not logged in starts the login flow and sends no request.
            if (UserBiz.notLogin){
                OneLoginBiz.start(act)
                return@setSingClick
            }
            // Clicks before the profile has loaded do nothing.
            userBean?.let {
                liveApi.followAnchor(userBean!!.user_id)
                    .bindMain(this)
                    .normalSub {
                        tv_follow.gone()
                        tv_unfollow.show()
                        // Local state changes only after the request succeeds; the bus receives
                        // true here and false on unfollow.
                        userBean!!.is_follow = 1
                        onFollowChanged?.let { callback -> callback(userBean!!) }

                        LiveEventBus.get<Boolean>("user_follow").post(true)
                    }
            }
        }

        tv_unfollow.setSingClick {
            userBean?.let {
                liveApi.unFollowAnchor(userBean!!.user_id)
                    .bindMain(this)
                    .normalSub {
                        tv_unfollow.gone()
                        tv_follow.show()
                        userBean!!.is_follow = 0
                        onFollowChanged?.let { callback -> callback(userBean!!) }
                        LiveEventBus.get<Boolean>("user_follow").post(false)
                    }
            }
        }

        // Returns the host pager to page 0; the cast requires the host to be MainActivity.
        iv_back.setSingClick {
            (act as MainActivity).vp.currentItem=0
        }

        tv_chat.setSingClick {
            // The user info may not be loaded yet
            val user = userBean ?: return@setSingClick
            ChatAct.start(act,user.user_id,user.nick_name)
        }

    }

    // Set by the host; receives the updated bean after each successful follow or unfollow.
    var onFollowChanged:((UserBean)->Unit)? =null



    // Sets toolbar as the title bar and statusBarView as the status bar view.
    override fun initImmersionBar() {
        ImmersionBar.setTitleBar(this, toolbar)
        ImmersionBar.setStatusBarView(this, statusBarView)
    }



}
