/*
 * Runs a three-page onboarding carousel built from local drawables. Tapping page 0 or 1 scrolls
 * the banner to the next page with animation, and tapping the last page calls
 * MainActivity.startClean. The loadImage callback binds each model's drawable resource into its
 * page's ImageView. The page-change listener stores the selected index in the position field.
 */
package com.norralio.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil

import android.app.Activity
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.stx.xhb.androidx.entity.LocalImageInfo
import com.norralio.video.R

import kotlinx.android.synthetic.main.act_guide_info.*

import kotlin.jvm.JvmStatic

class GuideAct : BaseActivity() {
    override val layoutId = R.layout.act_guide_info
    private var position = 0

    override fun initView() {
        ImmersionBar.with(this).navigationBarColor(R.color.transparent).init()

        val dataList = ArrayList<LocalImageInfo>()
        dataList.add(LocalImageInfo(R.drawable.ic_guide_one))
        dataList.add(LocalImageInfo(R.drawable.ic_guide_two))
        dataList.add(LocalImageInfo(R.drawable.ic_guide_three))
        xbanner.setBannerData(dataList)


        // The lambda's position is the index of the tapped page and shadows the field; for
        // example, tapping page 1 moves the banner to page 2.
        xbanner.setOnItemClickListener { banner, model, view, position ->
            when (position) {
                0 -> {
                    xbanner.setBannerCurrentItem(position + 1, true)
                }
                1 -> {
                    xbanner.setBannerCurrentItem(position + 1, true)
                }
                2 -> {
                    MainActivity.startClean(act)
                }
            }
        }

        // The casts rely on every page view being an ImageView and every model being a
        // LocalImageInfo, which is true for the list built above.
        xbanner.loadImage { banner, model, view, position ->
            (view as ImageView).setImageResource((model as LocalImageInfo).xBannerUrl)
        }

        xbanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The qualifier this@GuideAct is needed because the parameter named position shadows
            // the field of the same name.
            override fun onPageSelected(position: Int) {
                this@GuideAct.position = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }


    companion object {
        /**
         * JvmStatic lets Java callers call GuideAct.start directly, without going through
         * Companion.
         */
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, GuideAct::class.java))
        }
    }
}
