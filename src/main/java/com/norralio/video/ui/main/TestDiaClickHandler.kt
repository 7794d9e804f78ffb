package com.norralio.video.ui.main

import a.tlib.utils.ActStackManager
import android.view.View
import androidx.fragment.app.FragmentActivity

object TestDiaClickHandler : (View) -> Unit {
    override fun invoke(it: View) {
        // The top activity must be a FragmentActivity for this cast to succeed.
        DebugDia().show((ActStackManager.getTopActivity() as FragmentActivity).supportFragmentManager)
    }
}
