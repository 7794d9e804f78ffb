/*
 * Activity that shows one web page whose address arrives as an intent extra under the URL key, set
 * by start and loaded once in initView.
 */
package com.norralio.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringExtra
import android.app.Activity
import com.norralio.video.R
import kotlinx.android.synthetic.main.act_web_view.*

class WebViewAct : BaseActivity(){
    override val layoutId=R.layout.act_web_view
    private var url=""

    override fun initView() {
        url = getStringExtra(URL)
        web_view.loadUrl(url)
    }

    companion object {
        private var URL = "url"

        @JvmStatic
        fun start(act: Activity, url: String) {
            act.startActivity(IntentUtil.createIntent(act, WebViewAct::class.java,
                arrayOf(URL to url)))
        }
    }

}
