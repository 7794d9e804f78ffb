/*
 * Dialog showing one team member's profile from a UserBean passed in through its arguments, with
 * actions to copy fast_code, open their home page and call them. newInstance stores the bean under
 * USER_BEAN and initView reads it back under the same key; without a bean the views stay unfilled.
 * The phone number is masked before display, e.g. 13812345678 shows as 138****5678, and a number
 * with no run of eleven digits is shown unchanged. Each view is filled once in initView, and the
 * click handlers use that same bean.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.gone
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.act.MineOtherAct
import com.norralio.video.util.userCommonOptions

class TeamManageDia : BaseLDialog<TeamManageDia>() {

    companion object {
        /**
         * Argument key; newInstance and initView must agree on it.
         */
        private var USER_BEAN = "userbaen"

        @JvmStatic
        fun newInstance(userBean: UserBean) = TeamManageDia().apply {
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(USER_BEAN to userBean))
            arguments = bundle
        }
    }

    override val layoutId = R.layout.dia_team_manage

    init {
        setWidthPt(861f)
    }

    override fun initView(view: View) {
        // Null when the dialog was built without newInstance or the argument is missing, in which
        // case nothing below runs.
        val userBean = getSerializableArgument(USER_BEAN) as UserBean?
        if (userBean == null) return

        requireView().findViewById<RImageView>(R.id.iv_avatar)
            .load(this, userBean.headimg, userCommonOptions)

        requireView().findViewById<TextView>(R.id.tv_nickname).text = userBean.nick_name

        // Mask the middle four digits of the phone number
        requireView().findViewById<TextView>(R.id.tv_phone).text =
            userBean.mobile_phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")

        // An empty star title hides its label instead of showing a blank one.
        if (userBean.star_title.isEmpty()) {
            requireView().findViewById<RTextView>(R.id.tv_star_title).gone(true)
        } else {
            requireView().findViewById<RTextView>(R.id.tv_star_title).text = userBean.star_title
        }

        // Counts are assigned as given, with no number formatting.
        requireView().findViewById<TextView>(R.id.tv_fans_num).text = userBean.fans_num

        requireView().findViewById<TextView>(R.id.tv_follow_num).text = userBean.follow_num

        requireView().findViewById<TextView>(R.id.tv_video_num).text = userBean.video_num

        requireView().findViewById<TextView>(R.id.tv_copy).setSingClick {
            // Copies fast_code, not the phone number, then confirms with a short centered toast.
            AppUtil.setCopy(userBean.fast_code)
            "复制成功！".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
        }

        requireView().findViewById<RTextView>(R.id.tv_their_home).setSingClick {
            MineOtherAct.start(act, userBean.user_id)
        }

        requireView().findViewById<RTextView>(R.id.tv_call_phone).setSingClick {
            // Calls only after CALL_PHONE is granted; a denial does nothing and gives no feedback.
            XXPermissions.with(act)
                .permission("android.permission.CALL_PHONE")
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                        AppUtil.callPhone(act, userBean.mobile_phone)
                    }

                    override fun noPermission(denied: MutableList<String>?, never: Boolean) {
                    }
                })
        }
    }
}
