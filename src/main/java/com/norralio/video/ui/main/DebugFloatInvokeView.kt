/*
 * Binds the debug float's layout so that a single click on its view shows DebugDia, using the
 * fragment manager of the activity on top of ActStackManager's stack, cast to FragmentActivity.
 */
package com.norralio.video.ui.main

import a.tlib.utils.ActStackManager
import a.tlib.utils.setSingClick
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.norralio.video.R

class DebugFloatInvokeView : OnInvokeView {
    override fun invoke(view: View) {
        view.findViewById<View>(R.id.view).setSingClick {
            DebugDia().show((ActStackManager.getTopActivity() as FragmentActivity).supportFragmentManager)
        }
    }

}
