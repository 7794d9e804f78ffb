/*
 * Plays a feed of short videos, one page per entry of dataList, through PlayShortVideoAdapter on
 * vp. Each video page gets its own TXVodPlayer in instantiateItem. Once a page settles, the page
 * transformer resumes that page's player and makes it mVodPlayer. loadVideoData pages the feed
 * from liveApi and mixes in prefetched draw ads. Every player reports to onPlayEvent, which turns
 * playback seconds into watch-task steps held in LiveBiz and redraws the cl_task panel through
 * changeVideoProgressUI and changeRewardAdProgressUI. LiveEventBus messages from elsewhere pause
 * or resume playback, drop items and reload progress.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.IntentUtil
import a.tlib.utils.getBooleanArgument
import a.tlib.utils.getIntArgument
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.model.ShortVideoWatch
import com.norralio.video.ui.fra.PlayShortVideoView
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.video.act.VideoAct
import com.norralio.video.widget.FollowButton
import com.norralio.video.widget.VideoProgressView

import kotlinx.android.synthetic.main.fra_video.*

class VideoFra : BaseFragment(), ITXVodPlayListener {
    override var layoutId = R.layout.fra_video

    // Beans shown by the pages, in page order. This same list object is the adapter's list, so any
    // edit here changes what the adapter counts and builds after notifyDataSetChanged.
    var dataList = mutableListOf<ShortVideoBean>()
    // Pool of prefetched ad beans from loadExpressDrawNativeAd, each with only ad set;
    // loadVideoData takes at most one of them per later page.
    var adList = mutableListOf<ShortVideoBean>()
    // Next page number to request. Pull-to-refresh sets it back to 1, and it is incremented only
    // after a successful load.
    var page = 1
    // Guards loadVideoData so only one list request is in flight; success and error both clear it.
    var isLoading = false
    var adapter =
        PlayShortVideoAdapter(dataList)
    // Updated in onPageSelected and used directly as an index into dataList, so it must stay below
    // dataList.size.
    var mCurrentPosition = 0//当前显示的是哪个小视频
    // Player of the settled video page, assigned in the page transformer; pause, resume, onVisible
    // and the progress checks act on it.
    var mVodPlayer: TXVodPlayer? = null
    // Looked up with findPlayerInfo by pos. That field is only written in instantiateItem, so this
    // stays null until a page at that position has been built.
    var currentVideoBean: ShortVideoBean? = null//当前播放的视频
    var playShortVideoView: PlayShortVideoView? = null//当前播放的UI
    var player_iv_cover: ImageView? = null//当前播放的封面
    // Watch-task state from videoWatchProgress; while its valid_Inscription is false, no progress
    // is counted or drawn.
    var currentWatchBean = ShortVideoWatch()
    var is_mine = false
    // Read from the VIDEO_TYPE argument, default 1. Type 1 alone gets draw ads, the follow
    // observer and progress counting; type 2 can show a login prompt or an empty layout.
    var video_type = 1//不同类型 需要请求不同接口
    var no_task = false

    var dia_type = 0

    companion object {
        /**
         * Argument keys; both newInstance overloads and initView must use the same ones.
         */
        private var DATA: String = "data"
        private var POSITION: String = "position"
        private var VIDEO_TYPE: String = "video_type"
        private var NO_TASK: String = "no_task"

        private var DIA_TYPE: String = "dia_type"

        private var PARENT_ID: String = "parent_id"
        private var COMMENT_ID: String = "comment_id"
        private var IS_MINE: String = "is_mine"

        /**
         * [data]数据
         * [position]指定位置
         */
        @JvmStatic
        fun newInstance(
            data: List<ShortVideoBean>? = null,
            position: Int = 0,
            no_task: Boolean = true,
            dia_type: Int = 0,
            parent_id: Int? = 0,
            comment_id: Int? = 0,
            is_mine: Boolean? = false
        ): VideoFra {
            // Builds the fragment over a list the caller already has. The overload below leaves
            // DATA unset, so initView keeps the loading state up.
            val fragment = VideoFra()
            val bundle = Bundle()
            // Each pair is written into the bundle; the list goes in as DATA and comes back in
            // initView through getSerializableArgument.
            IntentUtil.fillBundleArguments(
                bundle,
                arrayOf(
                    DATA to data,
                    POSITION to position,
                    NO_TASK to no_task,
                    DIA_TYPE to dia_type,
                    PARENT_ID to parent_id,
                    COMMENT_ID to comment_id,
                    IS_MINE to is_mine
                )
            )
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(
            position: Int = 0,
            video_type: Int
        ): VideoFra {
            // Feed variant: only position and video_type are stored, so dataList starts empty and
            // is filled by loadVideoData.
            val fragment = VideoFra()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(POSITION to position, VIDEO_TYPE to video_type))
            fragment.arguments = bundle
            return fragment
        }
    }

    // Reads the arguments, then attaches the adapter, then wires the refresh, page-change and
    // page-transform listeners, then sets up ads and the event bus. A passed-in list is added to
    // dataList before the adapter is attached, so the first pages are built from it without a
    // notifyDataSetChanged.
    override fun initView() {
        lv.showLoading()
        video_type = getIntArgument(VIDEO_TYPE, 1)
        no_task = getBooleanArgument(NO_TASK)
        dia_type = getIntArgument(DIA_TYPE, 0)
        is_mine = getBooleanArgument(IS_MINE)
        // With a passed-in list the content shows at once. findPlayerInfo matches on pos, which
        // instantiateItem assigns, so here it finds a bean only if one already carries that pos.
        getSerializableArgument<List<ShortVideoBean>>(DATA)?.let {
            lv.showContent()
            dataList.addAll(it)
            mCurrentPosition = getIntArgument(POSITION)
            currentVideoBean = adapter.findPlayerInfo(mCurrentPosition)
        }
        // A parent or comment id opens the comment dialog on the page-0 view, posted so the
        // pager has built that page by then.
        if (getIntArgument(PARENT_ID) != 0 || getIntArgument(COMMENT_ID) != 0) {
            vp.post {
                (vp.findViewWithTag<View>(0) as PlayShortVideoView).loadCommentDia(
                    getIntArgument(PARENT_ID),
                    getIntArgument(COMMENT_ID)
                )
            }
        }
        // A type 2 feed with no logged-in user replaces the content with a full-size login prompt,
        // whose button starts OneLoginBiz.
        if (video_type == 2 && !UserBiz.isLogin) {
            val view = View.inflate(
                act,
                R.layout.layout_unlogin_follow_video, null
            )
            view.findViewById<View>(R.id.tv_login)
                .setSingClick { OneLoginBiz.start(act) }
            lv.showEmpty(
                view,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
        }
        // The task panel starts hidden; loadVideoWatchProgress shows it only for type 1 with fewer
        // than 5 steps.
        cl_task.gone(true)
        vp.adapter = adapter
        vp.offscreenPageLimit = 1
        vp.post {
            vp.setCurrentItem(
                mCurrentPosition
            )//放到消息队列末尾再切换页面
        }
        // Refresh restarts at page 1 and first stops the current playback, clearing its last
        // frame; load-more just asks for the next page.
        srl.setOnRefreshListener {
            page = 1
            if (mVodPlayer?.isPlaying == true) {
                mVodPlayer?.stopPlay(true) // true 代表清除最后一帧画面
            }
            loadVideoData()
        }
        srl.setOnLoadMoreListener {
            loadVideoData()
        }
        vp.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mCurrentPosition = position
                currentVideoBean = adapter.findPlayerInfo(mCurrentPosition)
                // tempProgressSecond holds the last playback second already counted for the
                // current video. Zeroing it lets the new video's positions count from its start.
                tempProgressSecond = 0f
                // Task-text choice shared with onVisible, resume and loadVideoWatchProgress. Under
                // 5 steps it draws the step, or state 11 if this video already ran to its end; at
                // 5 or more it draws reward-ad text while under 3, else the done state 5. Example:
                // current_progress 2 on an unfinished video draws state 2.
                if (LiveBiz.current_progress < 5) {
                    if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                        changeVideoProgressUI(11)
                    } else {
                        changeVideoProgressUI(LiveBiz.current_progress)
                    }
                } else {
                    if (LiveBiz.current_reward_ad_progress < 3) {
                        changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
                    } else {
                        changeVideoProgressUI(5)
                    }
                }

                // mVodPlayer still belongs to the page being left, since the transformer only
                // reassigns it once the new page settles. Rewinding it means returning to that
                // page starts from the beginning.
                if (mVodPlayer != null) {
                    mVodPlayer?.seek(0)
                    mVodPlayer?.pause() // 暂停旧视频
                }
                YLog.d("当前$mCurrentPosition")
                // hasPlaySet gets the id of every selected item and lives in LiveBiz, so it is
                // shared beyond this fragment.
                LiveBiz.hasPlaySet.add(dataList[mCurrentPosition].id)

                // Example: with 20 items, selecting index 17 requests the next page while two more
                // remain. The check is for equality, so it fires once per list length.
                if (mCurrentPosition == dataList.size - 3) {
                    //到剩下两个时加载下一页
                    loadVideoData()
                }

            }
        })
        // Called for every page on each scroll frame; only the page at offset 0, the settled one,
        // does any work.
        vp.setPageTransformer(false, object : ViewPager.PageTransformer {
            override fun transformPage(page: View, f: Float) {
                if (f != 0f) {
                    return
                }
                // Refresh and load-more are both off when a parent or comment id was passed or
                // when is_mine is set. Otherwise refresh is allowed only on the first item and
                // load-more only on the last.
                if (getIntArgument(PARENT_ID) != 0 || getIntArgument(COMMENT_ID) != 0) {
                    srl.setEnableRefresh(
                        false
                    )
                    srl.setEnableLoadMore(false)
                } else {
                    if (is_mine) {
                        srl.setEnableRefresh(
                            false
                        )
                        srl.setEnableLoadMore(false)
                    } else {
                        srl.setEnableRefresh(
                            mCurrentPosition == 0
                        )
                        srl.setEnableLoadMore(
                            mCurrentPosition == dataList.size - 1
                        )
                    }
                }
                // Ad pages are express views, not PlayShortVideoView, so they skip the cast and
                // the player hand-over; mVodPlayer keeps the previous video's player.
                if (dataList[mCurrentPosition].ad == null) {
                    playShortVideoView = page as PlayShortVideoView
                    player_iv_cover = playShortVideoView?.findViewById(R.id.player_iv_cover)
                    // The settled page's player becomes mVodPlayer and resumes, and a play count
                    // is sent each time the transformer sees this page at offset 0. The cover is
                    // hidden later, in onPlayEvent, once a frame arrives.
                    if (currentVideoBean != null) {
                        LiveBiz.cacheVideoBean = currentVideoBean
                        LiveBiz.videoId = currentVideoBean!!.id
                        currentVideoBean!!.vodPlayer?.resume()
                        playShortVideoView?.onResume()
                        mVodPlayer = currentVideoBean!!.vodPlayer
                        liveApi.statisticsPlay(
                            currentVideoBean!!.id
                        ).bindMain(this@VideoFra).normalSub()
                    }
                }
            }
        })

        initAdConfig()

        initLiveEventBus()
    }

    // Every observer is bound to this fragment's lifecycle, so messages stop arriving once it is
    // destroyed.
    private fun initLiveEventBus() {
        LiveEventBus.get("VIDEO_PLAY_STATUS", Int::class.java)
            .observe(this, Observer {
                // 0 and 1 call the fragment's own lifecycle methods, and onPause also runs pause()
                // and its task text. 2 only pauses the view and player.
                when (it) {
                    0 -> {
                        onResume()
                    }
                    1 -> {
                        onPause()
                    }
                    2 -> {
                        playShortVideoView?.onPause(true)
                        mVodPlayer?.pause() // 暂停旧视频
                    }
                }
            })

        LiveEventBus.get("no_interest", Int::class.java).observe(this, Observer {
            // The players from this item on are stopped first, because notifyDataSetChanged rebuilds
            // those pages, which move up one, with new players.
            for (ads in dataList.drop(it)) ads.vodPlayer?.stopPlay(true)
            // The message carries the dataList index of the item to drop.
            dataList.removeAt(it)
            adapter.notifyDataSetChanged()
            "操作成功".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
            mVodPlayer?.seek(0)
            mVodPlayer?.resume()
        })

        // Any token_exchange message marks the task valid, so changeVideoProgressUI and
        // videoPlayerCallback stop returning early.
        LiveEventBus.get<Any>("token_exchange").observe(this, Observer {
            currentWatchBean.valid_Inscription = true
        })

        // Reloads watch progress from the server on each post; the Boolean payload is ignored.
        LiveEventBus.get("load_watch_progress", Boolean::class.java)
            .observe(this, Observer<Boolean> { loadVideoWatchProgress() })

        // Only type 1 listens: true hides the current page's follow button, and false resets it.
        if (video_type == 1) {
            LiveEventBus.get("user_follow", Boolean::class.java).observe(this, Observer {
                playShortVideoView?.let { playShortVideoView ->
                    playShortVideoView.findViewById<FollowButton>(R.id.bt_follow)
                        ?.let { followButton ->
                            if (it) followButton.visibility = View.INVISIBLE
                            else followButton.findViewById<FollowButton>(R.id.bt_follow)
                                ?.reset()
                        }
                }
            })
        }
    }

    // Creates the ad client and two slots: a draw slot asking for 3 ads sized 1080 by 1920, and a
    // vertical reward slot. loadExpressDrawNativeAd does nothing while mTTAdNative is null.
    private fun initAdConfig() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(act)
        adDrawSlot = AdSlot.Builder()
            .setCodeId("YOUR_DRAW_AD_CODE_ID")
            .setSupportDeepLink(true)
            .setAdCount(3)
            .setExpressViewAcceptedSize(1080f, 1920f)
            .build()

        //激励广告
        adRewardSlot = AdSlot.Builder()
            .setCodeId("YOUR_REWARD_AD_CODE_ID")
            .setUserID("tag123")
            .setOrientation(TTAdConstant.VERTICAL)
            .build()
    }

    // Type 1 tops up the ad pool first, even while a list request is already running. Then, unless
    // a request is in flight, it asks for the page numbered page.
    fun loadVideoData() {
        if (video_type == 1) {
            loadExpressDrawNativeAd()
        }
        if (isLoading) {
            return
        }
        isLoading = true
        liveApi.getShortVideoMainList(page, video_type = video_type)
            .bindMain(this@VideoFra).normalSub({
                lv.showContent()
                // For type 2, an empty first page shows the empty-follow layout; the list is still
                // processed, leaving dataList empty.
                if (video_type == 2) {
                    if (it.data?.list.isNullOrEmpty() && page == 1) {
                        lv?.showEmpty(R.layout.layout_empty_follow_video)
                    }
                }
                var list = it.data!!.list
                // Page 1 replaces the list (an empty one too). Later pages get one prefetched ad
                // inserted at their front, using up adList one entry per page.
                if (page == 1) {
                    // The first item is recorded as seen and made current here, since no page
                    // change happens when the first page stays selected.
                    list.firstOrNull()?.let { LiveBiz.hasPlaySet.add(it.id) }
                    currentVideoBean = list.firstOrNull()
                    dataList.clear()
                } else {
                    // Example: page 3 with 10 videos and two pooled ads becomes 11 items with an
                    // ad first, leaving one ad in the pool.
                    if (adList.isNotEmpty()) {
                        list.add(0, adList.removeAt(0))
                    }

                }
                dataList.addAll(list)
                adapter.notifyDataSetChanged()
                // Raised only on success, so a failed request is retried with the same page
                // number.
                page++
                isLoading = false
                // Re-finds the current page's view by the tag set in instantiateItem; it is null
                // when no view carries that tag.
                playShortVideoView = vp.findViewWithTag<View>(mCurrentPosition) as PlayShortVideoView?
            }, {
                isLoading = false
            }, {
                // Stops both indicators, whichever of them started the load.
                srl?.finishLoadMore()
                srl?.finishRefresh()
            })
    }

    /**
     * 加载观看进度
     */
    private fun loadVideoWatchProgress() {
        // Copies the server's steps and reward-ad count into LiveBiz, shows the panel for type 1
        // under 5 steps, and redraws the task text. Nothing happens when data is null.
        liveApi.videoWatchProgress()
            .bindMain(this@VideoFra).normalSub({
                it.data?.let {
                    currentWatchBean = it
                    LiveBiz.current_progress = currentWatchBean.current_progress
                    LiveBiz.current_reward_ad_progress = currentWatchBean.inspire_progress
                    if (LiveBiz.current_progress < 5 && video_type == 1) {
                        cl_task.show()
                    }
                    if (LiveBiz.current_progress < 5) {
                        changeVideoProgressUI(LiveBiz.current_progress)
                    } else {
                        if (LiveBiz.current_reward_ad_progress < 3) {
                            changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
                        } else {
                            changeVideoProgressUI(5)
                        }
                    }
                }
            })
    }

    //监听视频播放状态
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        // Each page's player has this fragment as its listener, so branches compare the player
        // with mVodPlayer or map it back to its bean.
        when (event) {
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                // The current player is resumed once prepared only while the activity is in front
                // and HomeFra and MainActivity are both at position 0. Inside VideoAct, the
                // current player is resumed whichever player prepared.
                if (mVodPlayer == player && ActStackManager.isFront() && HomeFra.currentPosition == 0 && MainActivity.currentPosition == 0) {
                    mVodPlayer?.resume()
                }
                if (act is VideoAct) {
                    mVodPlayer?.resume()
                }
            }
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> { //网络接收到首个可渲染的视频数据包(IDR)
                // isBegin marks that a renderable frame has arrived, which a later PLAY_BEGIN
                // needs before it hides the cover.
                val shortVideoBean = adapter.findPlayerInfo(player)
                shortVideoBean?.let {
                    shortVideoBean.isBegin = true
                }
                if (mVodPlayer == player) {
                    player_iv_cover?.setVisibility(View.GONE)
                }
            }
            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> { //视频播放开始
                val shortVideoBean = adapter.findPlayerInfo(player)
                if (shortVideoBean != null && shortVideoBean.isBegin) {
                    player_iv_cover?.setVisibility(View.GONE)
                }
            }
            // Progress counts toward the task only under 5 steps; a video already played to its
            // end shows state 11 instead of adding time.
            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> { //视频播放进度
                val progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS)
                val duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS)
                if (LiveBiz.current_progress < 5) {
                    if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                        changeVideoProgressUI(11)
                    } else {
                        videoPlayerCallback(progress.toFloat() / 1000)
                    }

                    // Within 999 ms of the end the video counts as played through, and with isLoop
                    // set its later loops take the state 11 branch. Example: duration 15000 and
                    // progress 14100 leave 900, so the id is added.
                    if (duration - progress <= 999) {
                        val shortVideoBean = adapter.findPlayerInfo(player)
                        shortVideoBean?.let {
                            LiveBiz.hasPlayEndSet.add(shortVideoBean.id)
                        }
                    }
                }
            }
        }
    }

    override fun onNetStatus(player: TXVodPlayer, param: Bundle) {
        val shortVideoBean = adapter.findPlayerInfo(player)
        // Only the current player's video size is stored on its bean.
        if (mVodPlayer == player) {
            shortVideoBean?.let {
                shortVideoBean.videoWidth = param[TXLiveConstants.NET_STATUS_VIDEO_WIDTH] as Int

            }
            shortVideoBean?.let {
                shortVideoBean.videoHeight = param[TXLiveConstants.NET_STATUS_VIDEO_HEIGHT] as Int
            }
        }
    }

    // With is_mine the player resumes unconditionally; otherwise only inside MainActivity with
    // both tab positions at 0. hide_play_icon carries the current index, then the task text is
    // redrawn as in onPageSelected.
    override fun onVisible() {
        super.onVisible()
        if (is_mine) {
            playShortVideoView?.onResume()
            mVodPlayer?.resume()
            LiveEventBus.get<Int>("hide_play_icon").post(mCurrentPosition)
        } else if (HomeFra.currentPosition == 0 && MainActivity.currentPosition == 0 && act is MainActivity) {
            playShortVideoView?.onResume()
            mVodPlayer?.resume()
            LiveEventBus.get<Int>("hide_play_icon").post(mCurrentPosition)
        }
        if (LiveBiz.current_progress < 5) {
            if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                changeVideoProgressUI(11)
            } else {
                changeVideoProgressUI(LiveBiz.current_progress)
            }
        } else {
            if (LiveBiz.current_reward_ad_progress < 3) {
                changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
            } else {
                changeVideoProgressUI(5)
            }
        }

    }

    override fun onInvisible() {
        super.onInvisible()
        playShortVideoView?.onPause()
        mVodPlayer?.pause() // 暂停旧视频
    }

    // All three are set by initAdConfig and stay null until then.
    private var adDrawSlot: AdSlot? = null
    private var adRewardSlot: AdSlot? = null
    private var mTTAdNative: TTAdNative? = null

    // Loads only when the pool is empty, so it refills after the pool is drained; later pages each
    // take one ad from it.
    private fun loadExpressDrawNativeAd() {
        if (adList.size > 0) {
            return
        }
        mTTAdNative?.loadExpressDrawFeedAd(adDrawSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                YLog.e("模板信息流广告初始化失败！" + code + "::" + message)
            }

            // Each returned ad is wrapped in a bean with only ad set, and instantiateItem renders
            // it through expressAdView.
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                ads?.let {
                    YLog.d("模板信息流广告初始化成功！${it[0].expressAdView}")
                    for (ad in it) {
                        val shortVideoBean = ShortVideoBean()
                        shortVideoBean.ad = ad
                        adList.add(shortVideoBean)
                    }
                }
            }
        })
    }

    private fun loadRewardAd() {
        mTTAdNative?.loadRewardVideoAd(adRewardSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                YLog.e("激励视频初始化失败！" + code + "::" + message)
            }

            override fun onRewardVideoCached() {
                YLog.e("激励视频已缓存！")
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                YLog.e("激励视频广告初始化成功！")
            }
        })
    }

    // Same text choice as resume, except that an unfinished video shows state 10 instead of its
    // step.
    fun pause() {
        if (LiveBiz.current_progress < 5) {
            if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                changeVideoProgressUI(11)
            } else {
                changeVideoProgressUI(10)
            }
        } else {
            if (LiveBiz.current_reward_ad_progress < 3) {
                changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
            } else {
                changeVideoProgressUI(5)
            }
        }
        playShortVideoView?.onPause()
        mVodPlayer?.pause() // 暂停旧视频
    }

    fun resume() {
        if (LiveBiz.current_progress < 5) {
            if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                changeVideoProgressUI(11)
            } else {
                changeVideoProgressUI(LiveBiz.current_progress)
            }
        } else {
            if (LiveBiz.current_reward_ad_progress < 3) {
                changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
            } else {
                changeVideoProgressUI(5)
            }
        }
        playShortVideoView?.onResume()
        mVodPlayer?.resume()
    }

    var tempProgressSecond = 0f
    // Last state drawn, used to skip redraws; it starts at -1 so the first call draws. The early
    // returns below don't store it, so those calls are retried each time.
    var tmpState: Int = -1
    internal fun changeVideoProgressUI(state: Int) {
        if (tmpState == state) {
            return
        }
        // Unverified users and invalid tasks get a fixed subtitle and return before tmpState is
        // stored.
        if (!UserBiz.isAuth) {
            val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
            tv?.let {
                it.text = "实名认证获得10金币奖励"
            }
            return
        }
        if (!currentWatchBean.valid_Inscription) {
            val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
            tv?.let {
                it.text = "领任务 赚金币"
            }
            return
        }
        when (state) {
            // States 0 to 4 are completed watch steps. The subtitle shows 5 minus the state, so
            // state 2 shows 3, and the counter shows current_progress over total_progress.
            0, 1, 2, 3, 4 -> {
                val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
                tv?.let {
                    it.text = "还有" + (5 - state) + "分钟的奖励"
                }

                val rv = cl_task?.findViewById<RTextView>(R.id.tv_task_progres)
                rv?.let {
                    it.text = LiveBiz.current_progress.toString() + "/" + currentWatchBean.total_progress.toString()
                }
            }
            // 5 means the day's steps are done: the bar is filled to 60 and the counter is hidden.
            5 -> {
                val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
                tv?.let {
                    it.text = "今天的奖励收到啦"
                }
                cl_task?.findViewById<VideoProgressView>(R.id.video_progress_view)?.play(60f)
                cl_task?.findViewById<RTextView>(R.id.tv_task_progres)?.gone(true)

            }
            // 10 and 11 only change the subtitle: pause() sends 10, and 11 comes when the current
            // video already reached its end.
            10 -> {
                val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
                tv?.let {
                    it.text = "视频暂停没有进度哦~"
                }
            }
            11 -> {
                val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
                tv?.let {
                    it.text = "观看下一个视频，进度继续"
                }
            }
        }
        tmpState = state
    }

    // Drawn once the 5 watch steps are done. It fills the bar, hides the counter, and for states 0
    // to 2 shows the remaining reward videos, 3 minus the state. tmpState does not deduplicate it.
    internal fun changeRewardAdProgressUI(state: Int) {
        tv_task_progres.gone(true)
        video_progress_view.play(60f)
        when (state) {
            0, 1, 2 -> {
                val tv = cl_task?.findViewById<RTextView>(R.id.tv_task_sub)
                tv?.let {
                    it.text = "还剩" + (3 - state) + "个激励视频您将完成今日任务"
                }
            }
        }
    }

    // Turns playback positions, in seconds, into task seconds. Only positions up to 30 count, and
    // only movement past tempProgressSecond adds. Example: last counted 12.0 and now 12.5 adds
    // 0.5, while a loop back to 0 adds nothing until the position passes 12.0 again.
    private fun videoPlayerCallback(position: Float) {
        if (!UserBiz.isLogin) {
            return
        }
        if (!UserBiz.isAuth) {
            return
        }
        // Counting also needs a playing current player, a video not yet played to its end, fewer
        // than 5 steps, a valid task and type 1.
        if (mVodPlayer != null && mVodPlayer!!.isPlaying && currentVideoBean != null && !LiveBiz.hasPlayEndSet.contains(
                currentVideoBean!!.id
            ) && LiveBiz.current_progress < 5 && currentWatchBean.valid_Inscription && video_type == 1
        ) {
            if (position <= 30f) {
                val d = position - tempProgressSecond
                if (d > 0) {
                    // Capped at 60, so the step check below never carries extra seconds over.
                    LiveBiz.currentProgressSecond = (LiveBiz.currentProgressSecond + d).coerceAtMost(60f)
                    YLog.d(LiveBiz.currentProgressSecond)
                    video_progress_view.play(LiveBiz.currentProgressSecond)
                    tempProgressSecond = position
                }
            }
            // 60 accumulated seconds make one step. The count goes up, the UI redraws, the server
            // gets the new count and the seconds restart at 0. Positions above 30 never add, so a
            // single selection of a video adds at most 30 seconds.
            if (LiveBiz.currentProgressSecond >= 60) {
                LiveBiz.current_progress++
                changeVideoProgressUI(LiveBiz.current_progress)
                liveApi.videoProgress(LiveBiz.current_progress).bindMain(this).normalSub()
                LiveBiz.currentProgressSecond = 0f
            }
        }
    }

    // Same counting as videoPlayerCallback without its login, auth, player and type checks. It
    // shares tempProgressSecond and the LiveBiz seconds with it.
    internal fun adPlayerCallback(position: Float) {
        if (position <= 30f) {
            val d = position - tempProgressSecond
            if (d > 0) {
                YLog.d(d)
                LiveBiz.currentProgressSecond = (LiveBiz.currentProgressSecond + d).coerceAtMost(60f)
                video_progress_view.play(LiveBiz.currentProgressSecond)
                tempProgressSecond = position
            }
        }
        if (LiveBiz.currentProgressSecond >= 60) {
            LiveBiz.current_progress++
            changeVideoProgressUI(LiveBiz.current_progress)
            liveApi.videoProgress(LiveBiz.current_progress).bindMain(this).normalSub()
            LiveBiz.currentProgressSecond = 0f
        }
    }

    // pause() runs on every fragment pause, including the one from a VIDEO_PLAY_STATUS message of
    // 1.
    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        playShortVideoView?.onDestroy()
        playShortVideoView = null
        // Every page's player is stopped, neighbours included. adapter.list is dataList itself, so
        // the list is emptied before the current player is stopped and dropped.
        for (bean in dataList) bean.vodPlayer?.stopPlay(true)
        adapter.list.clear()
        mVodPlayer?.stopPlay(true)
        mVodPlayer = null
    }

    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
    }

    private fun createDropAnimator(view: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener { animation ->
            val layoutParams = view.layoutParams
            layoutParams.width = animation.animatedValue as Int
            view.layoutParams = layoutParams
        }
        return animator
    }

    private fun dismiss(view: View, tvWidth: Int) {
        val animator = createDropAnimator(view, tvWidth, 0)
        animator.duration = 1000
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    // One config object, created on first use and passed to every page's player.
    val config: TXVodPlayConfig by lazy {
        TXVodPlayConfig()
    }

    // Holds the fragment's dataList itself. For a video bean it builds the page view and its
    // player and writes vodPlayer and pos back onto the bean, where findPlayerInfo later finds
    // them.
    inner class PlayShortVideoAdapter(
        val list: MutableList<ShortVideoBean>
    ) : PagerAdapter() {
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Stops the player of the page's own bean and destroys its video view before the view is
         * removed, so off-screen pages stop playing, and so do those of a list that a refresh
         * replaced.
         */
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            val shortVideoBean = (any as? PlayShortVideoView)?.data
            shortVideoBean?.vodPlayer?.stopPlay(true) // true 代表清除最后一帧画面
            (any as? PlayShortVideoView)?.onDestroy()
            container.removeView(any as View)
        }

        /**
         * A video page whose bean is still at its position stays, so a next page that loads leaves
         * the current video playing. Every other page is destroyed and rebuilt, with a fresh
         * TXVodPlayer and a new startPlay call.
         */
        override fun getItemPosition(obj: Any): Int {
            return if (obj is PlayShortVideoView && list.getOrNull(obj.position) === obj.data) POSITION_UNCHANGED else POSITION_NONE
        }

        /**
         * Identity search mapping a player event back to its bean; returns null for players whose
         * bean has left the list.
         */
        fun findPlayerInfo(player: TXVodPlayer): ShortVideoBean? {
            for (info in list) {
                if (info.vodPlayer === player) {
                    return info
                }
            }
            return null
        }

        /**
         * Matches pos, not the list index. pos is set only in instantiateItem for video beans, so
         * ad beans never match, and a bean's pos is the index it had when its page was last built.
         */
        fun findPlayerInfo(position: Int): ShortVideoBean? {
            for (info in list) {
                if (info.pos == position) {
                    return info
                }
            }
            return null
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // For an ad bean, the SDK's express view itself is added and used as the page object.
            if (list[position].ad != null) {
                val expressView = list[position].ad?.expressAdView
                container.addView(expressView)
                return expressView!!
            } else {
                val context = container.context
                // The page view receives its bean, position and this fragment.
                val view = PlayShortVideoView(
                    context
                )
                // The tag is read back by findViewWithTag in initView and loadVideoData.
                view.tag = position
                val shortVideoBean = list[position]
                view.init(
                    shortVideoBean, position,this@VideoFra
                )
                view.id = position
                // 创建 player 对象
                val vodPlayer = TXVodPlayer(context)
                // 关联 player 对象与界面 view
                vodPlayer.isLoop = true
                // Autoplay is off, so startPlay only loads the video. The PREPARED branch of
                // onPlayEvent decides whether to resume, which keeps neighbouring pages from
                // playing.
                vodPlayer.setAutoPlay(false)
                vodPlayer.setPlayerView(view.findViewById<TXCloudVideoView>(R.id.video_view))
                vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN)
                // Every player reports to this fragment's onPlayEvent and onNetStatus.
                vodPlayer.setVodListener(this@VideoFra)
                vodPlayer.startPlay(shortVideoBean.play_url)
                vodPlayer.setConfig(config) // 配置 player
                // Storing the player and position on the bean lets findPlayerInfo, destroyItem and
                // onDestroy reach them later.
                shortVideoBean.vodPlayer = vodPlayer
                shortVideoBean.pos = position
                container.addView(view)
                return view
            }
        }
    }
}
