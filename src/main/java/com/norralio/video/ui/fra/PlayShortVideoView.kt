/*
 * A full-screen frame for one short video: it fills its layout from a ShortVideoBean and wires the
 * like, follow, comment, share, more and tap actions. The owner calls init, which stores the bean,
 * position and host VideoFra and then calls setClick, so click handlers and the comment animation
 * always read the bean set there. Actions call the server and change the shared bean only on
 * success, then redraw the counts from the bean. Opening a comment dialog shrinks the video view,
 * and closing it restores the view. The host forwards its resume, pause and destroy calls to the
 * video view through the methods at the end.
 */
package com.norralio.video.ui.fra

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.gone
import a.tlib.utils.hide
import a.tlib.utils.load
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.setWidthHeight
import a.tlib.utils.show
import com.bumptech.glide.request.RequestOptions
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Observer
import com.quasatro.norralio.ui.share.ShareVideoDia
import com.jaren.lib.view.LikeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView
import com.tencent.rtmp.ui.TXCloudVideoView
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.ui.video.dia.CommentListDia
import com.norralio.video.ui.video.dia.MoreDia
import com.norralio.video.ui.video.fra.VideoFra
import com.norralio.video.util.userCommonOptions
import com.norralio.video.widget.FollowButton
import com.norralio.video.widget.LoveView
import com.norralio.video.widget.MainViewPager
import jp.wasabeef.glide.transformations.BlurTransformation

class PlayShortVideoView : FrameLayout, DefaultLifecycleObserver {
    /**
     * Index of this item in the list; 0 hides the blurred cover at once, and the value is handed
     * to MoreDia.
     */
    var position = 0
    lateinit var videoFra: VideoFra
    lateinit var data: ShortVideoBean
    /**
     * Copied from videoFra.is_mine in init; it decides whether an avatar tap opens MineOtherAct or
     * moves the main pager to page 1.
     */
    var isMine = false
    /**
     * Copied from the host and passed to MoreDia; a value of 3 makes init start is_private at 1.
     */
    var dia_type = 0

    //视频是否私有
    private var is_private = 0

    /**
     * The layout is inflated into this view itself, so the findViewById calls below find its
     * children; the cast fails with ClassCastException unless the context is a BaseActivity, which
     * also owns the lifetime of the event observer.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fra_play_short_video, this)

        LiveEventBus.get<Any?>("hide_play_icon")
            .observe(context as BaseActivity, Observer {
                findViewById<ImageView>(R.id.iv_play)?.gone()
            })
    }

    /**
     * Must run before any click or loadCommentDia, because they read the lateinit data and
     * videoFra, which throw UninitializedPropertyAccessException if unset.
     */
    fun init(data: ShortVideoBean, position: Int, videoFra: VideoFra) {
        this.position = position

        this.data = data
        this.videoFra = videoFra

        isMine = videoFra.is_mine
        dia_type = videoFra.dia_type
        is_private = if (dia_type == 3) 1 else 0
        // Items after the first keep the blurred cover until onResume removes it 500 ms later; the
        // cover image is still loaded for position 0.
        if (position == 0) {
            findViewById<ImageView>(R.id.iv_cover).gone()
        }
        findViewById<ImageView>(R.id.iv_cover).load(context, data.cover_url, RequestOptions.bitmapTransform(BlurTransformation(25, 3)))

        //自己不需要显示关注，
        if (data.isSelf) {
            findViewById<FollowButton>(R.id.bt_follow).gone()
            findViewById<RImageView>(R.id.iv_head).isEnabled = false // 自己的头像点击无效
        }

        // Either this check or the isSelf check can hide the button, and nothing here shows it
        // again.
        if (data.is_follow) {
            findViewById<FollowButton>(R.id.bt_follow).gone()
        }
        // Only a true value is applied, so a false bean keeps the layout's default state, and no
        // animation plays.
        if (data.is_like) {
            findViewById<LikeView>(R.id.like_love).setCheckedWithoutAnimator(true)
        }

        findViewById<RImageView>(R.id.iv_head).load(context, data.user?.headimg, userCommonOptions)

        //昵称
        findViewById<TextView>(R.id.tv_name).text = "@" + data.nickname

        //简介
        findViewById<TextView>(R.id.tv_des).text = data.title

        //点赞数量
        findViewById<TextView>(R.id.tv_love_num).text = LiveBiz.getLookShortVideoNo(data.like_num)
        //评论数量
        findViewById<RTextView>(R.id.tv_comment_num).text = LiveBiz.getLookShortVideoNo(data.comment_num)
        //分享数量
        findViewById<RTextView>(R.id.tv_share_num).text = LiveBiz.getLookShortVideoNo(data.forward_num)
        // Tags become one string, e.g. "a,b" gives "#a#b", and a null or empty value gives an
        // empty label.
        val tagNames = data.tag_names
        val labels = if (tagNames.isNullOrEmpty()) {
            listOf()
        } else {
            data.tag_names.split(",")
        }
        var label = ""
        for (s in labels) {
            label += "#$s"
        }
        findViewById<TextView>(R.id.tv_label).text = label

        // Shown only when province is non-empty; province and city are joined with no separator.
        if (data.province.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_location).show()
            findViewById<TextView>(R.id.tv_location).text = "${data.province}${data.city}"
        }

        setClick()
    }

    private fun setClick() {
        val activity = getContext() as AppCompatActivity

        findViewById<FollowButton>(R.id.bt_follow).setSingClick {
            // Logged-out users are sent to login, and the action is dropped.
            if (UserBiz.notLogin) {
                OneLoginBiz.start(activity)
                return@setSingClick
            }
            //按钮先显示关注成功，服务器返回后才更新实际的关注状态
            findViewById<FollowButton>(R.id.bt_follow).start()
            ToastUtil.normal("关注成功")
            // On success only the bean's is_follow flag flips.
            liveApi.followAnchor(data.user_id)
                .bindMain(activity)
                .normalSub {
                    data.is_follow = !data.is_follow
                }
        }

        findViewById<RImageView>(R.id.iv_head).setSingClick {
            if (isMine) {
                MineOtherAct.start(activity, data.user_id)
            } else {
                // The activity must contain a MainViewPager with id vp.
                activity.findViewById<MainViewPager>(R.id.vp).setCurrentItem(1)
            }
        }

        findViewById<LikeView>(R.id.like_love).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(activity)
                return@setSingClick
            }
            // The heart changes before the request; success flips is_like and moves the count,
            // e.g. like_num 10 with is_like false becomes true and 11, while an error toggles the
            // heart back.
            findViewById<LikeView>(R.id.like_love).toggle()
            liveApi.videoLikeNew(data.id)
                .bindMain(activity)
                .normalSub({
                    data.is_like = !data.is_like
                    if (data.is_like) {
                        data.like_num = data.like_num + 1
                    } else {
                        data.like_num = data.like_num - 1
                    }

                    findViewById<TextView>(R.id.tv_love_num).text = LiveBiz.getLookShortVideoNo(data.like_num)
                }, {
                    findViewById<LikeView>(R.id.like_love).toggle()
                })
        }

        findViewById<RTextView>(R.id.tv_comment_num).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(activity)
                return@setSingClick
            }
            // Posting defers the work to the UI queue, so videoViewAnimator reads the view's
            // measured height from a finished pass.
            findViewById<TXCloudVideoView>(R.id.video_view).post {
                // 使view的大小按比例缩小，并宽度填满屏幕
                videoViewAnimator(true)
                CommentListDia.newInstance(data.id).show(activity.supportFragmentManager)
                    .setDismissListener {
                        // 使view的大小变回正常
                        videoViewAnimator(false)
                    }
                    .commentChange = {
                        data.comment_num = data.comment_num + it
                        findViewById<RTextView>(R.id.tv_comment_num).text = LiveBiz.getLookShortVideoNo(data.comment_num)
                    }
            }
        }

        findViewById<RTextView>(R.id.tv_more).setSingClick {
            // The dialog gets the current top and private state, and its callbacks write them
            // back, so the next open shows the updated values; private state lives only in this
            // view's field.
            MoreDia.newInstance(data.id, position, dia_type, data.play_url, data.is_top, is_private)
                .show(activity.supportFragmentManager)
                .let { dia ->
                    dia.video_top = { top ->
                        data.is_top = top
                    }
                    dia.video_private = { isPrivate ->
                        is_private = isPrivate
                    }
                }
        }

        findViewById<RTextView>(R.id.tv_share_num).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(activity)
                return@setSingClick
            }
            ShareVideoDia.newInstance(data.id).show(activity.supportFragmentManager)
        }

        //购物车
        findViewById<RLinearLayout>(R.id.ll_goods).setSingClick {
        }

        //点赞
        findViewById<LoveView>(R.id.love).setLoveLis {
            // A double tap only likes and never unlikes; it reuses the like view's click listener,
            // login check included.
            if (!findViewById<LikeView>(R.id.like_love).isChecked) {
                findViewById<LikeView>(R.id.like_love).callOnClick()
            }
        }
        //暂停
        findViewById<LoveView>(R.id.love).setPauseLis {
            // Play and pause do nothing while the host has no player; the play icon is shown
            // exactly when playback is paused here.
            videoFra.mVodPlayer?.let { player ->
                if (player.isPlaying) {
                    videoFra.pause()
                    findViewById<ImageView>(R.id.iv_play).show()
                } else {
                    videoFra.resume()
                    findViewById<ImageView>(R.id.iv_play).hide()
                }
            }
        }
    }

    /**
     * Opens the comment list on a given parent and comment, with the same shrink, restore and
     * count update as the comment button but no login check.
     */
    fun loadCommentDia(parent_id: Int, comment_id: Int) {
        findViewById<TXCloudVideoView>(R.id.video_view).post {
            videoViewAnimator(true)
            CommentListDia.newInstance(data.id, parent_id, comment_id).also {
                (context as AppCompatActivity).run {
                    it.show(supportFragmentManager)
                        .setDismissListener {
                            videoViewAnimator(false)
                        }
                        .commentChange = {
                            data.comment_num = data.comment_num + it
                            this@PlayShortVideoView.findViewById<RTextView>(R.id.tv_comment_num).text = LiveBiz.getLookShortVideoNo(data.comment_num)
                        }
                }
            }
        }
    }

    /**
     * With screen width 1080 and a 1080×1920 video, topPlayHeight is 1080 × 1920/1080 = 1920; on a
     * 2340-tall screen scaleMin is 1053/1920 ≈ 0.55. The cap at 1 means the view never grows past
     * full size. Both directions animate the height from the measured height to topPlayHeight;
     * only the scale target differs.
     */
    private fun videoViewAnimator(isReduce: Boolean) {
        // 使播放view宽度填满屏幕的情况下的高度
        val topPlayHeight = (AppUtil.getScreenWidth() * (data.videoHeight * 1f / data.videoWidth * 1f)).toInt()
        // 开始的高度高使用测量的好
        val heightAnimator = ValueAnimator.ofInt(findViewById<TXCloudVideoView>(R.id.video_view).measuredHeight, topPlayHeight)
        heightAnimator.addUpdateListener {
            findViewById<TXCloudVideoView>(R.id.video_view).setWidthHeight(
                ViewGroup.LayoutParams.WRAP_CONTENT, it.animatedValue as Int
            )
        }

        // 缩小后的缩放比例
        val scaleMin = ((AppUtil.getScreenHeight() * 0.45).toFloat() / topPlayHeight).coerceAtMost(1f)
        // x轴动画
        val scaleXAnimator = if (isReduce) ObjectAnimator.ofFloat(
            findViewById<TXCloudVideoView>(R.id.video_view),
            "scaleX",
            scaleMin
        ) else ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleX", 1f)
        // y轴动画
        val scaleYAnimator = if (isReduce) ObjectAnimator.ofFloat(
            findViewById<TXCloudVideoView>(R.id.video_view),
            "scaleY",
            scaleMin
        ) else ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleY", 1f)
        val animator = AnimatorSet()

        // 从原始视频view的顶部的x轴中间开始缩放
        if (isReduce) {
            // The pivot is set only when shrinking, so restoring scales back around the same
            // top-centre point.
            findViewById<TXCloudVideoView>(R.id.video_view).pivotX = findViewById<TXCloudVideoView>(R.id.video_view).width / 2f
            findViewById<TXCloudVideoView>(R.id.video_view).pivotY = 0f
        }

        animator.play(heightAnimator).with(scaleXAnimator).with(scaleYAnimator)
        // Height and both scales run together for 300 ms.
        animator.setDuration(300)
        animator.start()
    }

    /**
     * Resumes the video view and hides the play icon; the cover is removed 500 ms later.
     */
    fun onResume() {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onResume()
        findViewById<ImageView>(R.id.iv_play).hide()

        handler.postDelayed({
            findViewById<ImageView>(R.id.iv_cover).gone()
        }, 500)
    }

    /**
     * The play icon is shown only when the caller asks, so a pause made by the host leaves it
     * hidden by default.
     */
    fun onPause(showPauseImg: Boolean = false) {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onPause()
        if (showPauseImg)
            findViewById<ImageView>(R.id.iv_play).show()
    }

    /**
     * Releases the video view; the owner calls this when the item is discarded.
     */
    fun onDestroy() {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onDestroy()
    }
}
