/*
 * Shows short videos as pages of a ViewPager, each page getting its own TXVodPlayer. The fragment
 * also acts as the play listener for every player. Pages of data from liveApi are appended to
 * videoList, and the adapter shares that same list. Selecting a page pauses the old player and
 * restarts the new one from zero. Play events are mapped back to their bean through
 * findPlayerInfo, and the cover image is hidden once the current player has rendered. onVisible
 * resumes playback and onDestroy stops every player.
 */
package com.norralio.video.ui.video.fra

import a.tlib.LibApp
import a.tlib.base.BaseFragment
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.model.ShortVideoBean
import kotlinx.android.synthetic.main.fra_test_video.*

/**
 * 视频列表
 */
class TestVideoFra : BaseFragment(), ITXVodPlayListener {
    companion object {
        @JvmStatic
        fun newInstance() = TestVideoFra()
    }

    override var layoutId: Int = R.layout.fra_test_video

    // Server page index, starting at 0. It only increases after a successful load, so a failed
    // load asks for the same page again.
    private var page = 0
    private var videoPlayer: TXVodPlayer? = null
    private var shortVideo: TestPlayShortVideoView? = null
    private var player_iv_cover: ImageView? = null
    private var shortVideoBean: ShortVideoBean? = null

    private var videoList: MutableList<ShortVideoBean> = arrayListOf()
    // The adapter keeps this exact list instance, so videoList must be changed in place for new
    // items to show up.
    private var adapter = VideoAdapter(videoList)
    // instantiateItem compares page positions against this to decide which new player becomes
    // videoPlayer.
    private var currentPosition = 0

    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
    }


    override fun initView() {
        vp.adapter = adapter
        // Pages on each side of the current one are built ahead of time, so their players begin
        // loading before they are shown.
        vp.offscreenPageLimit = 1
        // Posted so the item is set after the pager has been laid out.
        vp.post {
            vp.setCurrentItem(currentPosition)
        }
        vp.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // The old video pauses; the selected page's view, cover and player become the
                // current ones.
                videoPlayer?.pause()
                // Works because instantiateItem sets each page view's id to its position.
                shortVideo = vp.findViewById(position)
                player_iv_cover = shortVideo?.findViewById(R.id.iv_cover)
                videoPlayer = adapter.findPlayerInfo(position)?.vodPlayer
                // Every selection replays the video from the start rather than from where it was
                // paused.
                videoPlayer?.seek(0)
                videoPlayer?.resume()
            }
        })

        // Load-more is turned off, so only a refresh and the first call in initView fetch data. A
        // refresh does not clear videoList, so the next server page is appended.
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener {
            loadData()
        }
        srl.setOnLoadMoreListener {
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        liveApi.getShortVideoMainList(page).bindMain(this).normalSub({
            videoList.addAll(it.data!!.list)
            // New pages are added after the existing ones, so the positions of existing pages do
            // not change.
            adapter.notifyDataSetChanged()
            page++
        }, {}, {
            srl?.finishLoadMore()
            srl?.finishRefresh()
        })
    }

    // Inner class so instantiateItem can read currentPosition and set the fragment's videoPlayer
    // and shortVideo.
    inner class VideoAdapter(private val videoList: MutableList<ShortVideoBean>) : PagerAdapter() {
        override fun getCount(): Int {
            return videoList.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = TestPlayShortVideoView(container.context)
            val shortVideoBean = videoList[position]
            view.init(shortVideoBean, position, this@TestVideoFra)
            // Used as the key in onPageSelected's vp.findViewById(position).
            view.id = position
            // Autoplay is off, so the player loads its URL here and waits.
            // PLAY_EVT_VOD_PLAY_PREPARED resumes it only if it is the current player.
            val player = TXVodPlayer(container.context)
            //循环播放
            player.isLoop = true
            //不自动播放
            player.setAutoPlay(false)
            //设置播放视图
            player.setPlayerView(view.findViewById<TXCloudVideoView>(R.id.video_view))
            //设置 “画面比例”
            player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
            //添加播放监听
            player.setVodListener(this@TestVideoFra)
            //设置视频地址
            player.startPlay(shortVideoBean.play_url)

            //视频缓存
            val playConfig = TXVodPlayConfig()
            // If the external files dir is null, no cache folder is set on the config.
            LibApp.app.getExternalFilesDir(null)?.let {
                playConfig.cacheFolderPath = it.absolutePath + "/txcache"
            }
            playConfig.maxCacheItems = 3
            //设置播放配置
            player.setConfig(playConfig)
            // Storing the player and position on the bean lets both findPlayerInfo overloads map
            // back from a player or a page position.
            shortVideoBean.vodPlayer = player
            shortVideoBean.pos = position
            // The page on show when it is built (the first one) is the current one.
            if (position == currentPosition) {
                videoPlayer = player
                shortVideo = view
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Looks up by the pos stored in instantiateItem and stops the player of the page being
            // removed. If no bean has that pos, nothing is stopped. The page's video view goes too.
            findPlayerInfo(position)?.vodPlayer?.stopPlay(true)
            (any as TestPlayShortVideoView).onDestroy()
            container.removeView(any)
        }

        /**
         * Returns the first bean holding this player, or null if no bean has it.
         */
        fun findPlayerInfo(player: TXVodPlayer): ShortVideoBean? {
            videoList.forEach {
                if (it.vodPlayer == player) {
                    return it
                }
            }
            return null
        }

        /**
         * Matches on the stored pos field rather than the list index. For example, page 2 finds
         * the bean whose pos was set to 2 in instantiateItem.
         */
        fun findPlayerInfo(position: Int): ShortVideoBean? {
            videoList.forEachIndexed { index, _ ->
                if (videoList[index].pos == position) {
                    return videoList[index]
                }
            }
            return null
        }

    }

    // Every page's player reports here, and the player argument tells which one sent the event.
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        when (event) {
            //渲染首帧回调
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                // Marks the bean so a later PLAY_BEGIN from the same player may hide the cover.
                val findPlayerInfo = adapter.findPlayerInfo(player)
                if (findPlayerInfo != null) {
                    findPlayerInfo.isBegin = true
                }
                if (videoPlayer == player) {
                    player_iv_cover?.visibility = View.GONE
                }
            }
            //开始播放回调
            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                val findPlayerInfo = adapter.findPlayerInfo(player)
                // player_iv_cover is the current page's cover, whichever player sent this event.
                if (findPlayerInfo != null && findPlayerInfo.isBegin) {
                    player_iv_cover?.visibility = View.GONE
                }
            }
            //视频播放结束回调
            TXLiveConstants.PLAY_EVT_PLAY_END ->
                videoPlayer?.resume()
            //点播准备完成回调
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED ->
                if (videoPlayer == player) {
                    // Prepared players on neighbouring pages stay paused, and only the selected
                    // page starts playing here.
                    videoPlayer?.resume()
                }
        }

    }

    override fun onNetStatus(player: TXVodPlayer, param: Bundle?) {
        val findPlayerInfo = adapter.findPlayerInfo(player)
        // Video size is recorded only for the player of the page on show.
        if (videoPlayer == player) {
            findPlayerInfo?.videoWidth = param?.get(TXLiveConstants.NET_STATUS_VIDEO_WIDTH) as Int
            findPlayerInfo?.videoHeight = param?.get(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT) as Int
        }
    }


    override fun onVisible() {
        super.onVisible()
        // Resumes the current page view and its player when the fragment becomes visible again.
        shortVideo?.onResume()
        videoPlayer?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        shortVideo?.onDestroy()
        // Every page's player stops, the current one and its prepared neighbours.
        videoList.forEach { it.vodPlayer?.stopPlay(true) }
    }

}
