/*
 * Dialog that shows a gold amount passed in as an argument and collects a six-character payment
 * password. When the code view reports the input as complete, the content goes to the password
 * callback only if it is exactly six characters long. The close icon dismisses the dialog, and the
 * forgot-password link opens the password-change screen. The dialog makes no payment request
 * itself; the caller's callback decides what to do with the entry.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.tuo.customview.VerificationCodeView
import com.norralio.video.R
import com.norralio.video.ui.token.act.TokenChangePasswordAct

class GiftPayDia : BaseLDialog<GiftPayDia>() {

    companion object {
        private const val VIDEO_ID = "video_id"
        private const val GIFT_ID = "gift_id"
        private var GOLD_NUM = "gold_num"

        @JvmStatic
        fun newInstance(gold_num: String): GiftPayDia {
            val fragment = GiftPayDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(GOLD_NUM to gold_num))
            fragment.arguments = bundle
            return fragment
        }
    }

    override val layoutId = R.layout.dia_gift_pay
    private var inputCount = 0

    /**
     * Public so the caller can assign it directly; when it is left null, a complete entry is
     * ignored.
     */
    var password: ((pass: String) -> Unit)? = null

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.tv_gold_num).text = "支付金币:${getStringArgument(GOLD_NUM)}"
        setClick()
        requireView().findViewById<VerificationCodeView>(R.id.vcv_pay_password)
            .setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                val code = requireView().findViewById<VerificationCodeView>(R.id.vcv_pay_password)
                YLog.d(code.inputContent)
                val ret = code.inputContent
                // A null content gives null, which is not 6, so it is skipped along with any other
                // length.
                if (ret?.length == 6) {
                    password?.invoke(ret)
                }
            }

            override fun deleteContent() {}
        })
    }

    private fun setClick() {
        requireView().findViewById<ImageView>(R.id.iv_close).setSingClick {
            dismiss()
        }
        requireView().findViewById<RTextView>(R.id.tv_forget_password).setSingClick {
            // The dialog stays open while the password-change screen starts.
            TokenChangePasswordAct.start(act)
        }
    }

}
