/*
 * Renders one short-video page as a FrameLayout that inflates fra_test_play_short_video. init
 * fills the cover, author, counts, tags and location from a ShortVideoBean. init must run before
 * anything else, because it assigns the lateinit data and testVideoFra. onResume, onPause and
 * onDestroy forward to the TXCloudVideoView in the layout and toggle the play icon.
 */
package com.norralio.video.ui.video.fra

import a.tlib.utils.delFirst
import a.tlib.utils.gone
import a.tlib.utils.hide
import a.tlib.utils.load
import a.tlib.utils.show
import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tencent.rtmp.ui.TXCloudVideoView
import com.norralio.video.R
import com.norralio.video.biz.LiveBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.util.userCommonOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.fra_test_play_short_video.view.*

class TestPlayShortVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Reading either property before init throws UninitializedPropertyAccessException.
    lateinit var testVideoFra: TestVideoFra
    lateinit var data: ShortVideoBean

    init {
        inflate(context, R.layout.fra_test_play_short_video, this)
    }

    fun init(data: ShortVideoBean, position: Int, testVideoFra: TestVideoFra) {
        this.data = data
        this.testVideoFra = testVideoFra
        // Only the page at position 0 hides its cover. The blurred cover is still loaded into the
        // hidden view.
        if (position == 0) {
            iv_cover.gone()
        }
        iv_cover.load(context,
            data.cover_url,
            RequestOptions.bitmapTransform(BlurTransformation(25, 3))
        )
        // On the viewer's own video, the follow button is hidden and the avatar is disabled.
        if (data.isSelf) {
            bt_follow.gone();iv_head.isEnabled = false
        }
        if (data.is_follow) {
            bt_follow.gone()
        }
        if (data.is_like) {
            like_love.setCheckedWithoutAnimator(true)
        }
        iv_head.load(context,data.head_img, userCommonOptions)
        tv_name.text = "@${data.nickname}"
        tv_des.text = data.title
        tv_love_num.text = LiveBiz.getLookShortVideoNo(data.like_num)
        tv_comment_num.text=  LiveBiz.getLookShortVideoNo(data.comment_num)
        tv_share_num.text=  LiveBiz.getLookShortVideoNo(data.forward_num)
        // The label is built from the tags; for example, tags ["a","b"] give " #a #b" before
        // delFirst is applied.
        var label="";
        data.tag_names?.apply {
            if (isNotEmpty()) {
                for (i in indices)
                    label+=" #${this[i]}"
            }
        }
        label=label.delFirst()
        tv_label.text=label
        // Location appears only when province is non-empty, and province and city are joined with
        // no separator.
        if(data.province.isNotEmpty()){
            tv_location.show()
            tv_location.text="${data.province}${data.city}"
        }
        setClick()
    }
    private fun setClick() {}

    fun onResume() {
        // The safe call skips the player if the layout has no video_view.
        findViewById<TXCloudVideoView>(R.id.video_view)?.onResume()
        iv_play.hide()
    }

    // The pause icon appears only when the caller passes true; the default leaves it hidden.
    fun onPause(showPauseImg:Boolean=false) {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onPause()
        if(showPauseImg)  iv_play.show()
    }

    fun onDestroy() {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onDestroy()
    }

}
