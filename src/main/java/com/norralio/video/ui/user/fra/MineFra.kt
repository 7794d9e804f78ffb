/*
 * The profile screen: it fills a header with the user's details and pages through four child
 * pages, three MineChildFra lists of types 1 to 3 and then a VideoUploadFra. On first show, the
 * header comes from UserBiz.cacheUserBean. After that it is refreshed from the mineInfo request on
 * pull-to-refresh or on a "mine_refresh" bus event, and only while logged in. Each setUI call
 * rebuilds the tab titles with counts and copies is_auth into UserBiz.isAuth, which the auth
 * button reads to pick a screen.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.logger.YLog
import a.tlib.utils.AppUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.load
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import a.tlib.utils.showGone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.model.UserBean
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.user.act.AuthAct
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.user.act.EditMineAct
import com.norralio.video.ui.user.act.EditMineIntroductionAct
import com.norralio.video.ui.user.act.FollowUserAct
import com.norralio.video.ui.user.act.InviteAct
import com.norralio.video.ui.user.act.SettingAct
import com.norralio.video.util.userCommonOptions

import kotlinx.android.synthetic.main.fra_mine.*

class MineFra : BaseFragment() {

	override var layoutId = R.layout.fra_mine
	var userBean: UserBean? = null
	lateinit var titles: Array<String>
	val fraList: MutableList<BaseFragment> = mutableListOf()
	override fun initView() {
		// The first three pages must stay MineChildFra, because the page listener and the delayed
		// first load cast by position. VideoUploadFra must stay at index 3.
		fraList.add(MineChildFra.newInstance(1, true))
		fraList.add(MineChildFra.newInstance(2, true))
		fraList.add(MineChildFra.newInstance(3, true))
		fraList.add(VideoUploadFra.newInstance())

		srl.setOnRefreshListener {
			loadData()
			// Posts a 1-based page number; for example, viewing the second tab (currentItem 1)
			// posts 2.
			LiveEventBus.get("mine_video_refresh", Int::class.java).post(vp.currentItem + 1)
		}
		srl.setEnableLoadMore(false)

		vp.adapter = FragmentPageAdapter(childFragmentManager, fraList)
		// Pages that are not yet attached are skipped, and position 3, the upload page, never gets
		// a list load here.
		vp.setPageSelectLis { position ->
			//前三个为MineChildFra
			if (fraList[position].isAdded && position < 3) {
				(fraList[position] as MineChildFra).loadListData()
			}
		}
		// Waits 300 ms so the pager can attach the first child. If it is still not added by then,
		// nothing loads from here.
		vp.postDelayed({
			//注意先刷新第一个
			if (fraList[0].isAdded) {
				(fraList[0] as MineChildFra).loadListData()
			}
		}, 300)

		//让标题的名字在不够显示的时候透明度渐变后显示
		toolbar!!.setContentInsetsAbsolute(0, 0)
		appbarlayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
			val offset = Math.abs(verticalOffset * 1f)
			// The collapse ratio runs from 0 (expanded) to 1 (fully collapsed).
			val barOffset = offset / appBarLayout.totalScrollRange
			if (barOffset > 0.8) {
				tv_name2!!.visibility = View.VISIBLE
				// The alpha maps a ratio of 0.8 to 0 and 1.0 to 1; for example, 0.9 gives 1 - 0.1
				// * 5 = 0.5.
				tv_name2!!.setAlpha(1f - (1f - barOffset) * 5)
			} else {
				tv_name2!!.visibility = View.GONE
			}
		})

		setClick()

		// The observer is tied to this fragment's lifecycle.
		LiveEventBus.get<Any?>("mine_refresh").observe(this, Observer<Any> {
			loadData()
		})

		LiveEventBus.get<Any?>("VIDEO_PLAY_STATUS").post(1)
	}

	override fun initImmersionBar() {
		ImmersionBar.setTitleBar(this, toolbar)
		ImmersionBar.setStatusBarView(this, statusBarView)
		ImmersionBar.with(this).statusBarColor(R.color.transparent)
			.statusBarDarkFont(false).init()
	}

	/**
	 * 点击事件
	 */
	private fun setClick() {
		fl_setting.setSingClick {
			SettingAct.start(act)
		}
		iv_invite.setSingClick {
			InviteAct.start(act)
		}

		iv_setting.setSingClick {
			SettingAct.start(act)
		}
		//头像
		iv_head.setSingClick {
		}

		//编辑个人资料
		tv_edit_mine.setSingClick {
			EditMineAct.start(act)
		}

		//认证
		tv_auth.setSingClick {
			// UserBiz.isAuth is the value last written by setUI.
			if (UserBiz.isAuth) {
				AuthAct.start(act)
			} else {
				AuthenticationAct.start(act)
			}
		}

		tv_sign.setSingClick {
			EditMineIntroductionAct.start(act, tv_sign.getString())
		}

		// 购物车
		rl_cart.setSingClick {
			CommonWebActivity.startAct(act, H5Url.MALL, false)
		}
		// 复制
		tv_copy.setSingClick {
			// userBean is only assigned after a successful loadData, so copying does nothing while
			// only the cached data is shown.
			userBean?.let {
				AppUtil.setCopy(it.fast_code)
				ToastUtil.success("复制成功!")
			}
		}
		// 关注,粉丝
		ll_follow_fans.setSingClick {
			// Passes the counts exactly as they are displayed, as text.
			FollowUserAct.start(
				act,
				tv_follow_num.text.toString(),
				tv_fans_num.text.toString())
		}
	}

	override fun firstShowLoadData() {
		super.firstShowLoadData()
		// Shows cached data before any request. A null cache leaves the views as they are.
		setUI(UserBiz.cacheUserBean)
	}

	/**
	 * 加载数据
	 */
	fun loadData() {
		// When not logged in, no request is made.
		if (UserBiz.isLogin) {
			liveApi.mineInfo(UserBiz.userId)
				.bindMain(this)
				.normalSub(onSuccess = {
					it.data?.let { data ->
						userBean = data
						YLog.d(data.is_auth)
						setUI(data)
					}
				}, srl = srl)
		}

	}

	/**
	 * 设置界面
	 */
	private fun setUI(userBean: UserBean?) {
		userBean?.apply {
			iv_head.load(context, headimg, userCommonOptions)
			tv_name.text = nick_name
			tv_name2.text = nick_name
			tv_account.text = "有播号 " + fast_code
			tv_sign.text = description
			tv_follow_num.text = follow_num
			tv_fans_num.text = fans_num
			if (constellation.isEmpty()) {
				tv_constellation.gone(true)
			} else {
				tv_constellation.gone(false)
				tv_constellation.text = constellation
			}
			// The age text is still set while the view is hidden.
			tv_age.showGone(age.isNotEmpty())
			tv_age.text = age + "岁"
			tv_sex.showGone(sex > 0)
			tv_sex.text = sexText
			tv_sex.isSelected = sex == 2
			// Each title carries its count; for example, owner_videos_num "5" gives "作品5".
			titles = arrayOf(
				"作品" + owner_videos_num,
				"喜欢" + like_num,
				"私密" + secret_num,
				"上传进度" + review_num
			)
			tl.setViewPager(vp, titles)

			UserBiz.isAuth = is_auth
			YLog.d(is_auth)
			if (UserBiz.isAuth) {
				tv_auth.gone(true)
			} else {
				tv_auth.gone(false)
			}

			if (rank_name.isNotEmpty()) {
				tv_level.text = rank_name
			} else {
				// This fallback level is used when rank_name is empty.
				tv_level.text = "平民"
			}
		}
	}


	companion object {
		@JvmStatic
		fun newInstance() = MineFra()
	}

}
