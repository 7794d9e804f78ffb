/*
 * Shows a fixed-size dialog with a close image and an open image. The open image sends logged-in
 * users to a web page and everyone else into a login flow, then dismisses the dialog.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import android.widget.ImageView
import com.norralio.video.R
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity

class NewUserRedBagDia : BaseLDialog<NewUserRedBagDia>() {

    init {
        setWidthPt(835f)
        setHeightPt(1083f)
        setBackgroundDrawableRes(0)
        setCancelableOutside()
    }

    override val layoutId = R.layout.dia_new_user_red_bag

    override fun initView(view: View) {
        getView()!!.findViewById<ImageView>(R.id.iv_red_bag_close).setSingClick {
            dismiss()
        }

        getView()!!.findViewById<ImageView>(R.id.iv_open).setSingClick {
            // Login state is read when the image is tapped, not when the dialog is built.
            if (UserBiz.isLogin) {
                CommonWebActivity.startAct(act, H5Url.GOLD_REWARD, false)
            } else {
                OneLoginBiz.startWithRedBag(act, true)
            }
            // Runs after either branch, so the dialog never stays open after the open image is
            // tapped.
            dismiss()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): NewUserRedBagDia {
            return NewUserRedBagDia()
        }
    }
}
