/*
 * Lets a signed-in user set a new password after confirming with an SMS code. initView shows a
 * masked copy of UserBiz.phone in a locked field and wires two buttons. tv_send_sms requests a
 * code and runs a 60-second countdown on itself. tv_change submits both passwords, the stored
 * phone, the code and the device id. inputMonitor runs before the phone text is set, so its
 * watchers react to that first change, and each watcher rechecks every field because any single
 * edit can complete or break the set.
 */
package com.norralio.video.ui.token.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.AppUtil
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class TokenChangePasswordAct : BaseActivity() {

    companion object {
        /**
         * Exposed as a static method for Java callers; the intent carries no extras, so all data
         * this screen needs comes from UserBiz.
         */
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    TokenChangePasswordAct::class.java
                )
            )
        }
    }

    override val layoutId = R.layout.act_token_change_password


    override fun initView() {
        setTitle("手机验证", 1)
        // Called before et_phone gets its text so that the setText below fires the et_phone
        // watcher and sets tv_change and tv_error_msg_1 at once; without this order that first
        // check would not run until the user types.
        inputMonitor()


        /**
         * 填入手机号密文
         */
        findViewById<EditText>(R.id.et_phone).setText(UserBiz.phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2"))

        /**
         * 不可编辑
         */
        findViewById<EditText>(R.id.et_phone).isEnabled = false
        //点击修改密码
        findViewById<RTextView>(R.id.tv_change).setSingClick {
            // Read at click time and sent as typed; this handler adds no length check of its own,
            // relying on the watchers that enable tv_change.
            val verifyCode = findViewById<EditText>(R.id.et_verification_code).getString()

            // The real phone, as sendSms below: et_phone holds only the masked form (13812345678
            // shows as 138****5678).
            newApi.tokenChangePassword(
                findViewById<EditText>(R.id.et_password).text.toString(),
                findViewById<EditText>(R.id.et_confirm_password).text.toString(),
                UserBiz.phone,
                verifyCode, AppUtil.getDeviceId()
            ).bindMain(this).normalSub({

                // Only 1001 counts as success: the user is told and the screen closes. Any other
                // code keeps the screen open with the server's message, so the user can correct
                // the input and retry.
                when (it.code) {
                    1001 -> {
                        showNormalToast("密码修改成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        finish()
                    }
                    else -> {
                        showErrorToast(it.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                }
            })

        }

        findViewById<RTextView>(R.id.tv_send_sms).setSingClick {
            // The phone-length test passes on the masked text because masking keeps 11 characters
            // (13812345678 becomes 138****5678). Both passwords must be exactly 6 characters and
            // equal before a code is requested; the verification code field is not checked here.
            if (findViewById<EditText>(R.id.et_phone).text.length == 11 && findViewById<EditText>(R.id.et_password).length() == 6 && findViewById<EditText>(R.id.et_confirm_password).length() == 6 && findViewById<EditText>(R.id.et_password).getString() == findViewById<EditText>(R.id.et_confirm_password).getString()) {
                // Uses the real number from UserBiz, not the masked field text.
                newApi.sendSms(UserBiz.phone, AppUtil.getDeviceId())
                    .bindMain(this).normalSub({
                        //短信已发送，开始 60 秒倒计时
                        Observable.intervalRange(0, 60 + 1, 0, 1, TimeUnit.SECONDS).bindMain(this).subscribe(
                            {
                                // intervalRange emits the values 0 through 60, the first at once
                                // and then one per second, so the label counts down from 60 秒 to 0
                                // 秒; for example, the tick with value 15 shows 45 秒.
                                findViewById<RTextView>(R.id.tv_send_sms).text = "${60 - it} 秒"
                                // Set on every tick, which keeps the button disabled for the whole
                                // countdown so no second request can start.
                                findViewById<RTextView>(R.id.tv_send_sms).isEnabled = false
                            },
                            {

                            },
                            {
                                // The completion handler runs after the 0 秒 tick and restores the
                                // button with a retry label.
                                findViewById<RTextView>(R.id.tv_send_sms).isEnabled = true
                                findViewById<RTextView>(R.id.tv_send_sms).text = "重新获取"
                            }
                        )

                    })
            } else {
                // Shown when any one condition fails, including when the two passwords differ.
                showNormalToast("请完善手机号和密码", Toast.LENGTH_SHORT, Gravity.CENTER)
            }

        }
    }


    private fun inputMonitor() {
        // All four watchers share one rule for tv_change: phone length 11, code length 6 and equal
        // passwords. Only the hint each watcher controls differs.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TTextWatcher() {
            /**
             * This method is called to notify you that, somewhere within
             * `s`, the text has been changed.
             */
            override fun afterTextChanged(s: Editable) {
                findViewById<RTextView>(R.id.tv_change).isEnabled =
                    findViewById<EditText>(R.id.et_phone).length() == 11
                        && findViewById<EditText>(R.id.et_verification_code).length() == 6
                        && findViewById<EditText>(R.id.et_password).getString() == findViewById<EditText>(R.id.et_confirm_password).getString()
                // The flag passed to gone is true once the phone field holds 11 characters.
                findViewById<TextView>(R.id.tv_error_msg_1).gone(findViewById<EditText>(R.id.et_phone).length() == 11)
            }
        })
        findViewById<EditText>(R.id.et_verification_code).addTextChangedListener(object : TTextWatcher() {
            /**
             * This method is called to notify you that, somewhere within
             * `s`, the text has been changed.
             */
            override fun afterTextChanged(s: Editable) {
                findViewById<RTextView>(R.id.tv_change).isEnabled =
                    findViewById<EditText>(R.id.et_phone).length() == 11
                        && findViewById<EditText>(R.id.et_verification_code).length() == 6
                        && findViewById<EditText>(R.id.et_password).getString() == findViewById<EditText>(R.id.et_confirm_password).getString()
                // The flag is true once the code reaches 6 characters.
                findViewById<TextView>(R.id.tv_error_msg_2).gone(findViewById<EditText>(R.id.et_verification_code).length() == 6)
            }
        })
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TTextWatcher() {
            /**
             * This method is called to notify you that, somewhere within
             * `s`, the text has been changed.
             */
            override fun afterTextChanged(s: Editable) {
                findViewById<RTextView>(R.id.tv_change).isEnabled =
                    findViewById<EditText>(R.id.et_phone).length() == 11
                        && findViewById<EditText>(R.id.et_verification_code).length() == 6
                        && findViewById<EditText>(R.id.et_password).getString() == findViewById<EditText>(R.id.et_confirm_password).getString()
                // The flag is true once the password reaches 6 characters; the match with the
                // confirmation is not part of this flag.
                findViewById<TextView>(R.id.tv_error_msg_3).gone(findViewById<EditText>(R.id.et_password).length() == 6)
            }
        })
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(object : TTextWatcher() {
            /**
             * This method is called to notify you that, somewhere within
             * `s`, the text has been changed.
             */
            override fun afterTextChanged(s: Editable) {
                // When the confirmation is not 6 characters or does not match, tv_error_msg_4 is
                // shown and tv_change is disabled.
                if (!(findViewById<EditText>(R.id.et_confirm_password).length() == 6 && findViewById<EditText>(R.id.et_confirm_password).text.toString() == findViewById<EditText>(R.id.et_password).text.toString())) {
                    // The early return skips the shared rule below, so the button stays off even
                    // when the other three fields are complete.
                    findViewById<RTextView>(R.id.tv_change).isEnabled = false
                    findViewById<TextView>(R.id.tv_error_msg_4).gone(false)
                    return
                }

                findViewById<RTextView>(R.id.tv_change).isEnabled =
                    findViewById<EditText>(R.id.et_phone).length() == 11
                        && findViewById<EditText>(R.id.et_verification_code).length() == 6
                        && findViewById<EditText>(R.id.et_password).getString() == findViewById<EditText>(R.id.et_confirm_password).getString()

                // Reached only when the confirmation is 6 characters and matches the password, so
                // its hint is passed true.
                findViewById<TextView>(R.id.tv_error_msg_4).gone(true)
            }
        })
    }
}
