/*
 * Lets the signed-in user enter an invitation code and, once the server returns shop info for it,
 * moves on to InvitationShopActivity. initView greets the user by UserBiz.username, hides the
 * cursor in the code field and attaches a watcher that enables the submit button only while the
 * trimmed input has at least four characters. A click on btn_invitation sends the trimmed text to
 * getShopInfoByShopCode. On a non-null result, the next screen starts with the bean and the same
 * code, and this screen finishes. The screen is opened through start with a request code.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.show
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.ShopCodeInfoBean

class ChangeInvitationShopActivity : BaseActivity() {
    override var layoutId: Int = R.layout.activity_change_invitation_shop

    override fun initView() {
        setTitle("更换邀请人")
        findViewById<LinearLayout>(R.id.ll_no_bind_parent_view).show()
        findViewById<TextView>(R.id.tv_user_name).text = "亲爱的：${UserBiz.username}"
        findViewById<EditText>(R.id.phoneLogin_phoneEt).isCursorVisible = false
        // Registers the watcher and the tap listener; until the first edit, the button keeps
        // whatever enabled state the layout gives it.
        btnEnabled()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_invitation -> {
                // Hides the cursor again, so it only shows after the user taps the field (see
                // btnEnabled).
                findViewById<EditText>(R.id.phoneLogin_phoneEt).isCursorVisible = false
                getShopInfo(findViewById<EditText>(R.id.phoneLogin_phoneEt).text.toString().trim { it <= ' ' })
            }
        }
    }

    /**
     * 邀请码验证
     */
    private fun getShopInfo(shopCode: String) {
        // The code comes trimmed as in the length check.
        newApi.getShopInfoByShopCode(shopCode)
            .bindMain(this)
            .normalSub({ it1: ResWrapper<ShopCodeInfoBean> ->
                it1.data?.let {
                    // Runs only when data is non-null; a null payload leaves the user on this
                    // screen, and this callback does nothing.
                    InvitationShopActivity.start(
                        this,
                        it,
                        shopCode
                    )
                    // Closes this screen so that going back from the shop screen skips it.
                    finish()
                }
            })
    }

    /**
     * 按钮是否可点击
     */
    private fun btnEnabled() {
        findViewById<EditText>(R.id.phoneLogin_phoneEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Example: "  ab12 " trims to "ab12", which has length 4, so the button is
                // enabled; "ab1" keeps it disabled. trim { it <= ' ' } drops control characters as
                // well as spaces.
                if (findViewById<EditText>(R.id.phoneLogin_phoneEt).text.toString().trim { it <= ' ' }.length >= 4) {
                    findViewById<Button>(R.id.btn_invitation).isEnabled = true
                } else {
                    findViewById<Button>(R.id.btn_invitation).isEnabled = false
                }
            }
        })
        // A tap on the field brings the cursor back after initView and the click handler have
        // hidden it.
        findViewById<EditText>(R.id.phoneLogin_phoneEt).setOnClickListener {
            findViewById<EditText>(R.id.phoneLogin_phoneEt).isCursorVisible = true
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity, requestCode: Int) {
            IntentUtil.internalStartActivityForResult(act, ChangeInvitationShopActivity::class.java, requestCode, arrayOf(), true)
        }
    }
}
