/*
 * Dialog that announces a new app version from a CheckVersionBean, which newInstance stores in the
 * arguments. It shows the version and content text, hides cancel when forced_upgrade is 1, and
 * hands the update tap to the caller's callback.
 */
package com.norralio.video.ui.main

import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import com.norralio.video.R
import com.norralio.video.model.CheckVersionBean
import kotlinx.android.synthetic.main.dia_update.*

class UpdateDia : BaseLDialog<UpdateDia>() {
    override val layoutId=R.layout.dia_update

    init {
        setCancelableAll()
        setBackgroundDrawableRes(0)
    }

    // Set by the caller; if null, tapping update does nothing, and the dialog never dismisses
    // itself on update.
    var update: (() -> Unit)? = null

    override fun initView(view: View) {
        // Needs arguments from newInstance; a dialog built directly has none and fails here.
        val bean=arguments!!.getSerializable(BEAN) as CheckVersionBean
        tv_title.text="发现新版本${bean.version}"
        tv_description.text=bean.content
        if (bean.forced_upgrade==1){
            btn_cancel.gone()
        }
        btn_cancel.setSingClick {
            dismiss()
        }
        btn_update.setSingClick {
            update?.let { it1 -> it1() }
        }
    }

    companion object {
        private var BEAN = "bean"

        @JvmStatic
        fun newInstance(bean:CheckVersionBean): UpdateDia {
            return UpdateDia().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf(BEAN to bean))
                }
            }
        }
    }
}
