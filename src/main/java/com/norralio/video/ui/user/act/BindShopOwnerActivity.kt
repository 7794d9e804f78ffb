/*
 * Binds the current user to a shop owner through an invitation code. `start` puts a code under the
 * `CODE` extra, and `initView` reads it back and attaches the input watcher. The manual button
 * sends the typed code, while `submit_btn` sends the code that came in the intent. Both go through
 * `bindShopInvitationCode`, which calls `bindSuperior` and then restarts the main screen.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import android.view.View
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_bind_shop_owner.*

/**
 * 绑定店主
 */
class BindShopOwnerActivity : BaseActivity() {

    override var layoutId = R.layout.activity_bind_shop_owner
    // Holds the code from the launching intent and is filled in `initView`; it stays empty until
    // then.
    var invitationCode = ""

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.bindShop_btn->{
                if(StringUtils.isEmpty(bindShop_codeEt.text.toString())){
                    ToastUtil.normal("邀请码不能为空")
                    return
                }
                bindShopInvitationCode(bindShop_codeEt.text.toString())
            }
            R.id.submit_btn -> {
                // Sends the code received from the intent, ignoring whatever is typed in the input
                // field.
                bindShopInvitationCode(invitationCode)
            }
        }
    }

    companion object {
        /**
         * Extra key shared by `start` and `initView`; both must use it for the code to arrive.
         */
        val CODE = "tbb_code"

        @JvmStatic
        fun start(act: Activity, code: String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    BindShopOwnerActivity::class.java,
                    arrayOf(
                        CODE to code
                    )
                )
            )
        }
    }

    override fun initView() {
        // The `!!` throws if the screen was launched without this extra, so launch it through
        // `start`.
        invitationCode = intent.getStringExtra(CODE)!!
        btnEnabled()
    }

    /**
     * 输入框字数监听
     */
    fun btnEnabled() {
        bindShop_codeEt.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // Whitespace and control characters are trimmed before counting, so an input of "
                // ab c " counts as "ab c", which is 4 characters and enables the button.
                if (bindShop_codeEt.text.toString().trim { it <= ' ' }.length >= 4) {
                    bindShop_btn.isEnabled = true
                } else {
                    bindShop_btn.isEnabled = false
                }
                if (bindShop_btn.isEnabled) {
                    bindShop_btn.setTextColor(getcolor(R.color.color_f9))
                } else {
                    bindShop_btn.setTextColor(getcolor(R.color.mainColor_blak))
                }
            }
        })
    }

    private fun bindShopInvitationCode(code: String) {
        // The second argument is always "1" here; the trailing block runs the follow-up steps
        // after the call.
        newApi.bindSuperior(code,"1").bindMain(this).normalSub() {
            // The flag is set before `MainActivity` is restarted, so it is already set when the
            // main screen starts.
            UserBiz.isNewUser = true
            MainActivity.startClean(this)
        }
    }
}
