/*
 * Runs the forgot-password screen. Text watchers on the four inputs keep the change-password
 * button's enabled state current. The send-code button requests an SMS code and then runs a
 * countdown. The change-password button sends the phone, code, device id and both passwords to the
 * reset endpoint. Validation happens twice: the watchers gate the button state, and each click
 * handler re-checks its own conditions before calling the API. Both network calls are bound to
 * this activity through bindMain. A successful reset stores any returned user info and closes the
 * screen.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.CODE_SUCCESS
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.act_forget_password.*

/**
 * 忘记密码
 */
class ForgetPasswordAct : BaseActivity() {

    override val layoutId: Int = R.layout.act_forget_password

    /**
     * 密码正则【数字+字母】
     */
    val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,16}$"

    override fun initView() {
        setTitle("忘记密码", 1)
        // Installs the watchers that enable or disable tv_change_password as the inputs change.
        inputMonitor()

        // Looks up the same view id that the watchers toggle through the synthetic
        // tv_change_password property.
        val tvChangePassword = findViewById<RTextView>(R.id.tv_change_password)
        tvChangePassword.setSingClick {
            // An incomplete phone number returns here silently with no toast, while an unticked
            // agreement box does show a message.
            if (et_phone.length() != 11) {
                return@setSingClick
            }
            if (!cb_check.isChecked()) {
                showNormalToast("请阅读并勾选服务协议")
                return@setSingClick
            }
            val smsCode = et_verification_code.getString()
            newApi
                .resetPassword(et_phone.text.toString(), smsCode, AppUtil.getDeviceId(), et_password.text.toString(), et_confirm_password.text.toString())
                .bindMain(this@ForgetPasswordAct)
                .normalSub({
                    // Success is judged only by the response code; any other code shows the
                    // server's message and leaves the screen open.
                    if (it.code == CODE_SUCCESS) {
                        val any = it.data
                        // data may be null on success; user info is saved only when it is present,
                        // but the toast and finish happen either way.
                        if (any != null) {
                            UserBiz.saveUserInfo(any)
                        }
                        showNormalToast("密码修改成功！")
                        finish()
                    } else {
                        showErrorToast(it.message)
                    }
                })
        }

        tv_send_sms.setSingClick {
            // Sending a code requires an 11-character phone number and both passwords matching the
            // pattern, but does not require the two passwords to be equal.
            if (et_phone.text.length != 11
                || !et_password.text.matches(Regex(regex))
                || !et_confirm_password.text.matches(Regex(regex))
            ) {
                showNormalToast("请完善手机号和密码")
                return@setSingClick
            }

            // Once the send request's callback runs, intervalRange emits 0 through 60, the first
            // value at once and then one per second, so the label counts from "60 秒" down to "0 秒"
            // over about a minute. Completion then restores the button as "重新获取".
            newApi
                .sendSms(et_phone.getString(), AppUtil.getDeviceId())
                .bindMain(this@ForgetPasswordAct)
                .normalSub({
                    // 60s倒计时 丢掉错误回调
                    Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                        .bindMain(this@ForgetPasswordAct)
                        .subscribe(Consumer {
                            tv_send_sms.text = "${60 - it} 秒"
                            // Disabling on every tick keeps the button locked for the whole
                            // countdown.
                            tv_send_sms.isEnabled = false
                        },
                            Consumer {
                            },
                            Action {
                                tv_send_sms.isEnabled = true
                                tv_send_sms.text = "重新获取"
                            })
                })
        }

        tv_user_agreement.setSingClick {
            // Both agreement links open the shared web page activity with a fixed H5 address.
            CommonWebActivity.startAct(act, H5Url.USER_AGREEMENT)
        }
        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_PRIVACY)
        }
    }

    private fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The button needs an 11-character phone, a 6-character code and identical
                // password fields; the password pattern is checked only in the two password
                // watchers.
                tv_change_password.isEnabled =
                    et_phone.length() == 11
                            && et_verification_code.length() == 6
                            && et_password.getString() == et_confirm_password.getString()
                // The first error hint's visibility follows whether the phone has exactly 11
                // characters.
                tv_error_msg_1.gone(et_phone.length() == 11)
            }
        })
        et_verification_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_change_password.isEnabled =
                    et_phone.length() == 11
                            && et_verification_code.length() == 6
                            && et_password.getString() == et_confirm_password.getString()
            }
        })
        et_password.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The pattern accepts 8 to 16 digits or ASCII letters with at least one of each:
                // "abc12345" passes, "12345678" and "abcdefgh" fail. The submit state is
                // recomputed when it passes; otherwise submitting is blocked and the hint shows.
                if (et_password.text.matches(Regex(regex))) {
                    tv_change_password.isEnabled =
                        et_phone.length() == 11
                                && et_verification_code.length() == 6
                                && et_password.getString() == et_confirm_password.getString()
                    tv_error_msg_2.gone(true)
                } else {
                    tv_change_password.isEnabled = false
                    tv_error_msg_2.gone(false)
                }
            }
        })
        et_confirm_password.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Both the pattern and equality with the first password must hold before the
                // submit state is recomputed; otherwise submitting is blocked.
                if (et_confirm_password.text.matches(Regex(regex))
                    && et_password.text.toString() == et_confirm_password.text.toString()
                ) {
                    tv_change_password.isEnabled =
                        et_phone.length() == 11
                                && et_verification_code.length() == 6
                                && et_password.getString() == et_confirm_password.getString()
                    tv_error_msg_3.gone(true)
                } else {
                    tv_change_password.isEnabled = false
                    tv_error_msg_3.gone(false)
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, ForgetPasswordAct::class.java))
        }
    }
}
