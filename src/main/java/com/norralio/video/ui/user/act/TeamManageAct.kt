/*
 * Shows one user's team: a header with team liveness totals, per-level member counts and the
 * referrer, above a paged member list that can be filtered and sorted. onViewInited reads the
 * target user id from the intent, wires the filter popup, sort headers and row buttons, then
 * starts the detail and first list requests. The filter and sort fields are shared state: the
 * filter callback and the sort header clicks change them and call refresh(), and loadListData
 * sends all of them as request parameters. Tapping a member's team button opens another instance
 * of this screen for that member's id.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.AppUtil
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getStarStr
import a.tlib.utils.isNotNullEmpty
import a.tlib.utils.load
import a.tlib.utils.setMarginPT
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity
import android.view.View

import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.TeamFilterBean
import com.norralio.video.model.TeamManageListBean
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.dialog.TeamFilterDia
import com.norralio.video.ui.user.dialog.TeamManageDia

import kotlinx.android.synthetic.main.act_team_manage.*

import com.norralio.video.util.userCommonOptions

class TeamManageAct : BaseRVAct<TeamManageListBean, TeamManageAct.TeamManageAdapter>() {


    companion object {
        /**
         * Intent extra key under which start() stores the target user id and onViewInited reads it
         * back.
         */
        private var USER_ID = "user_id"

        @JvmStatic
        fun start(act: Activity, userId: String = UserBiz.userId) {
            act.startActivity(IntentUtil.createIntent(act, TeamManageAct::class.java, USER_ID to userId))
        }
    }

    /**
     * Rows for the filter popup. Negative ids (-1, -2) mark the two group headers. Ids 0..2 are
     * auth states, and ids 10..14 are levels offset by 10. The okLis callback relies on these id
     * ranges to map a checked row back to is_auth or star_id.
     */
    val filterList: MutableList<TeamFilterBean> by lazy {
        mutableListOf<TeamFilterBean>().apply {
            add(TeamFilterBean(-1, "状态", true, 1))
            add(TeamFilterBean(0, "全部", true))
            add(TeamFilterBean(1, "已认证", false))
            add(TeamFilterBean(2, "未认证", false))
            add(TeamFilterBean(-2, "等级", true, 1))
            add(TeamFilterBean(10, "全部", true))
            add(TeamFilterBean(14, "丞相", false))
            add(TeamFilterBean(13, "太师", false))
            add(TeamFilterBean(12, "尚书", false))
            add(TeamFilterBean(11, "学士", false))
        }
    }

    /**
     * Sort flags for the three column headers: 0 means inactive, and 1 or 2 is the direction. Only
     * one flag is non-zero at a time, and personal liveness starts active with value 2.
     */
    var liveness_sort = 2 //个人活跃度
    var total_liveness_sort = 0 //团队活跃度
    var valid_sort = 0 //有效人数
    var is_auth = 0
    var star_id = 0
    var userId = ""
    private var userBean: UserBean? = null

    override val layoutId: Int
        get() = R.layout.act_team_manage

    override var adapter = TeamManageAdapter()

    override fun onViewInited() {
        setTitle("团队管理")
        // Requires the extra that start() always puts; launching without it throws here.
        userId = intent.getStringExtra(USER_ID)!!
        // Viewing someone else's team hides the top header content and uses the alternate title
        // style.
        if (userId != UserBiz.userId) {
            rl_top_content.visibility = View.GONE
            setTitle("团队管理", type = 1)
        }
        setRightClick("筛选") {
            TeamFilterDia(this, filterList).apply {
                showPopupWindow(titleBar!!.tv_right)
                // Replaces filterList with the popup's result, so it reopens with the same checks.
                // Rows outside both id ranges leave is_auth or star_id unchanged.
                okLis = {
                    filterList.clear()
                    filterList.addAll(it)
                    it.forEach {
                        if (it.check && it.id >= 0 && it.id <= 2) is_auth = it.id
                        // Maps a level id back to star_id: "all" (10) gives 0, and id 14 gives 4.
                        if (it.check && it.id >= 10) star_id = it.id - 10

                    }
                    refresh()
                }
            }
        }

        lv?.setEmptyTextImg("暂无记录", R.drawable.layout_empty_team)
        rv.setMarginPT(0, 14)
        // Posted so the toolbar has been measured before its height is read.
        toolbar_layout.post {
            // The collapse distance at which the status bar icons turn dark. For example, a
            // toolbar height of 300 with a status bar of 60 gives 240, so an offset of -250
            // switches to dark font.
            val offHeight = toolbar_layout.height - ImmersionBar.getStatusBarHeight(this)
            appbarlayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                ImmersionBar.with(this)
                        .statusBarDarkFont(Math.abs(verticalOffset) >= offHeight, 0.2f).init()
            })
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.tv_call -> {
                    // Dials only after CALL_PHONE is granted; a denial is ignored silently.
                    XXPermissions.with(this).permission("android.permission.CALL_PHONE")
                            .request(object : OnPermission {
                                override fun hasPermission(grantedList: List<String>, isAll: Boolean) {
                                    AppUtil.callPhone(act, item.mobile_phone)
                                }

                                override fun noPermission(deniedList: List<String>, isNever: Boolean) {
                                }
                            })
                }
                R.id.iv_copy -> {
                    AppUtil.setCopy(item.mobile_phone)
                    ToastUtil.success("复制成功")
                }
                R.id.tv_their_team -> {
                    // Opens a nested team screen for that member; the new screen hides its top
                    // content because the id differs from the logged-in user's.
                    start(act, item.user_id)
                }
            }
        }

        tv_user_liveness.isSelected = true

        // Both requests are asynchronous, so the loading indicator shown afterwards still covers
        // them.
        loadListData()
        loadDetailData()
        showLoading()
        setClick()
    }

    private fun setClick() {
        // Activates this column and clears the other two. A flag of 0 or 1 becomes 2, and 2
        // becomes 1, with the icon switched to match. Starting from the default 2, the first tap
        // gives 1 and the next gives 2 again, while tapping from another column gives 2.
        tv_user_liveness.setSingClick {
            select(tv_user_liveness)
            total_liveness_sort = 0
            valid_sort = 0
            if (liveness_sort < 2) {
                liveness_sort = 2
                tv_user_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            } else {
                liveness_sort = 1
                tv_user_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }

        tv_tribe_liveness.setSingClick {
            select(tv_tribe_liveness)
            liveness_sort = 0
            valid_sort = 0
            if (total_liveness_sort < 2) {
                total_liveness_sort = 2
                tv_tribe_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            } else {
                total_liveness_sort = 1
                tv_tribe_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }

        tv_valid.setSingClick {
            select(tv_valid)
            total_liveness_sort = 0
            liveness_sort = 0
            if (valid_sort < 2) {
                valid_sort = 2
                tv_valid.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            } else {
                valid_sort = 1
                tv_valid.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }

        ll_team_user.setSingClick {
            // userBean is only set once the detail response contains a referrer, so taps before
            // that do nothing.
            if (userBean != null) {
                TeamManageDia.newInstance(userBean!!).show(supportFragmentManager)
            }
        }
    }

    /**
     * Keeps exactly one sort header in the selected state.
     */
    private fun select(tv: RTextView) {
        tv_user_liveness.isSelected = false
        tv_tribe_liveness.isSelected = false
        tv_valid.isSelected = false
        tv.isSelected = true
    }


    private fun loadDetailData() {
        newApi.teamDetail(userId)
                .bindMain(this)
                .normalSub({
                    it.data?.let {
                        tv_team_all_liveness.text = it.base_liveness.total_liveness
                        tv_alliance_liveness.text = it.base_liveness.ally_liveness
                        tv_hero_liveness.text = it.base_liveness.hero_liveness
                        // Fills the four level slots from star_user_count in reverse order: index
                        // 3 goes to slot 1 and index 0 to slot 4. The list must hold at least four
                        // entries.
                        tv_level1_num.text = it.base_liveness.star_user_count[3].num.toString()
                        tv_title1.text = it.base_liveness.star_user_count[3].title
                        tv_level2_num.text = it.base_liveness.star_user_count[2].num.toString()
                        tv_title2.text = it.base_liveness.star_user_count[2].title
                        tv_level3_num.text = it.base_liveness.star_user_count[1].num.toString()
                        tv_title3.text = it.base_liveness.star_user_count[1].title
                        tv_level4_num.text = it.base_liveness.star_user_count[0].num.toString()
                        tv_title4.text = it.base_liveness.star_user_count[0].title
                        // The first parent entry is kept as the referrer for the ll_team_user
                        // dialog. With no parent, the header shows a placeholder avatar and the
                        // bind prompt instead.
                        if (it.parent.isNotNullEmpty()) {
                            userBean = it.parent[0]
                            iv_referrer_head.load(act, userBean!!.headimg, userCommonOptions)
                            tv_nickname.text = userBean!!.nick_name
                            tv_recommend.text = "推荐人"
                        } else {
                            iv_referrer_head.load(act, "", userCommonOptions)
                            tv_nickname.text = "暂无上级"
                            tv_recommend.text = "去绑定"
                        }
                    }
                }, {
                    ToastUtil.error("出错了")
                })
    }

    override fun loadListData() {
        // Sends the current page with 20 rows per page, plus every filter and sort field. A filter
        // or sort change therefore only takes effect on the refresh() that follows it.
        newApi.teamManageList(RequestMap.create()
                .put("user_id", userId)
                .put("page", page)
                .put("page_size", 20)
                .put("is_auth", is_auth)
                .put("star_id", star_id)
                .put("liveness_sort", liveness_sort)
                .put("total_liveness_sort", total_liveness_sort)
                .put("valid_sort", valid_sort)
                .build()).bindMain(this)
                .normalSub({
                    // The rows sit one level deeper in the response than the data wrapper itself,
                    // and either level may be null.
                    loadSuccess(it.data?.data)
                }, {
                    loadFailure(it)
                })
    }

    inner class TeamManageAdapter : BaseTAdapter<TeamManageListBean>(R.layout.item_team_manage) {
        init {
            // Registers the row views whose clicks reach the activity's child-click listener.
            addChildClickViewIds(R.id.iv_copy, R.id.tv_call, R.id.tv_their_team)
        }

        override fun convert(holder: MyViewHolder, item: TeamManageListBean) {
            with(holder) {
                setText(R.id.tv_nickname, item.nick_name)
                setText(R.id.tv_phone,
                        item.mobile_phone.getStarStr(3, 4))
                setImageUrl(R.id.iv_head_portrait, item.headimg, userCommonOptions)
                setImageUrl(R.id.iv_star, item.cover_img)
                // Shows valid and invalid counts side by side: 5 and 2 give "5/2".
                setText(R.id.tv_people_num,
                        StringBuilder()
                                .append(item.valid_num)
                                .append("/")
                                .append(item.invalid_num).toString())
                setText(R.id.tv_user_liveness, item.base_liveness)
                setText(R.id.tv_tribe_liveness, item.team_base_liveness)
                // Formats the creation time as year-month-day hour:minute.
                setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at, "yyyy-MM-dd HH:mm"))
            }

        }

    }

}
