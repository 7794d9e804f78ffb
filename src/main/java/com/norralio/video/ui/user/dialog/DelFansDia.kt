/*
 * Confirmation dialog for removing one fan: it shows the fan's avatar and, on confirm, calls
 * delFollowUser with the fan's id. newInstance puts the avatar and id in the arguments bundle and
 * initView reads them back, so the dialog must be created through newInstance. Close dismisses
 * without any request.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ruffian.library.widget.RImageView
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.util.userCommonOptions

class DelFansDia : BaseLDialog<DelFansDia>() {

    override val layoutId: Int = R.layout.dia_del_fans

    init {
        // Set at construction, so the width applies before the dialog is shown.
        setWidthPt(778f)
    }

    companion object {
        private var AVATAR = "avatar"
        private var ID = "id"

        @JvmStatic
        fun newInstance(avatar: String, id: String): DelFansDia {
            val fragment = DelFansDia()
            val bundle = Bundle()
            // The keys are the AVATAR and ID names that initView later reads through
            // getStringArgument.
            IntentUtil.fillBundleArguments(bundle, arrayOf(AVATAR to avatar, ID to id))
            fragment.arguments = bundle
            return fragment
        }
    }

    private var avatar = ""
    private var id = ""

    override fun initView(view: View) {
        // Read in initView rather than at construction, because the arguments are attached after
        // the constructor has run.
        avatar = getStringArgument(AVATAR)
        id = getStringArgument(ID)
        this.view!!.apply {
            findViewById<RImageView>(R.id.iv_avatar).load(
                this@DelFansDia,
                avatar,
                userCommonOptions
            )
            findViewById<TextView>(R.id.tv_close).setSingClick {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_confirm).setSingClick {
                liveApi.delFollowUser(this@DelFansDia.id).bindMain(this@DelFansDia).normalSub({
                    showNormalToast("拉黑成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                    // Dismissed only on success, so after a failed request the dialog stays open.
                    dismiss()
                })
            }

        }
    }
}
