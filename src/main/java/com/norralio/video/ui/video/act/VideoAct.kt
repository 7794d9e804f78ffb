/*
 * Shows a VideoFra for a list of ShortVideoBean, opened at a chosen position. The static start
 * packs the list and the flags into intent extras. initView reads them back with the same keys,
 * builds the fragment and adds it into R.id.fl. Finishing the screen resets the shared video
 * caches in LiveBiz.
 */
package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.norralio.video.R
import com.norralio.video.biz.LiveBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.video.fra.VideoFra

class VideoAct : BaseActivity() {
    override val layoutId: Int = R.layout.act_video

    override fun initView() {
        setTitle("")

        // Fallback values here match start's default arguments, so a missing extra acts like an
        // omitted argument; the DATA cast assumes the extra is present and holds the list.
        val fra=VideoFra.newInstance(intent.getSerializableExtra(DATA) as MutableList<ShortVideoBean>,
            intent.getIntExtra(POSITION,0),
            intent.getBooleanExtra(NO_TASK,true),
            intent.getIntExtra(DIA_TYPE,0),
            intent.getIntExtra(PARENT_ID,0),
            intent.getIntExtra(COMMENT_ID,0),
            intent.getBooleanExtra(IS_MINE,false))

        supportFragmentManager.beginTransaction().add(R.id.fl,fra).commit()
    }

    override fun finish() {
        super.finish()
        // Resets the cached video id and both comment caches each time this screen closes.
        LiveBiz.cacheVideoId=""
        LiveBiz.cacheVideoComment.clear()
        LiveBiz.cacheVideoParentComment.clear()
    }

    companion object{
        /**
         * These keys are shared by start and initView, so both sides must use the same names.
         */
        private val DATA = "data"
        private val POSITION = "position"
        private val NO_TASK = "no_task"
        private val PARENT_ID = "parent_id"
        private val COMMENT_ID = "comment_id"
        private val DIA_TYPE = "dia_type"
        private val IS_MINE = "is_mine"

        @JvmStatic
        fun start(act: Activity, data: MutableList<ShortVideoBean>,
                  position: Int,
                  no_task: Boolean = true,
                  dia_type: Int = 0,
                  parent_id: Int = 0,
                  comment_id: Int = 0,
                  is_mine: Boolean = false){
            // Each pair's key must match the read in initView; position has no default here, but
            // initView falls back to 0.
            act.startActivity(IntentUtil.createIntent(act,VideoAct::class.java,
                arrayOf(DATA to data,POSITION to position, NO_TASK to no_task,
                    DIA_TYPE to dia_type, PARENT_ID to parent_id ,COMMENT_ID to comment_id,IS_MINE to is_mine)
            ))
        }
    }
}
