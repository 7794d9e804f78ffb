/*
 * Registers a new account from a phone number, an SMS code and a password typed twice. initView
 * wires the click handlers: the send-SMS button checks the phone and both passwords, calls sendSms
 * and then counts down on its own label, while the register button calls register, stores the
 * returned user, posts two LiveEventBus events and opens MainActivity. inputMonitor attaches
 * watchers to the four input fields, and each edit recomputes whether the register button is
 * enabled and toggles the matching error text. Other screens open this one through the companion
 * start.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.CODE_SUCCESS
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.main.MainActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.act_register.*
import java.util.concurrent.TimeUnit

/**
 * 手机号注册
 *
 */

class RegisterAct : BaseActivity() {

    override val layoutId = R.layout.act_register
    /**
     * Allows 8 to 16 ASCII letters or digits, and the two lookaheads reject strings made only of
     * digits or only of letters: "abc12345" matches, "12345678" fails the first lookahead and
     * "abcdefgh" fails the second.
     */
    val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,16}\$"

    override fun initView() {
        setTitle("注册", 1)

        inputMonitor()

        findViewById<RTextView>(R.id.tv_register).setSingClick {
            // Returns with no message when the phone is not 11 characters. The text watchers also
            // keep the button disabled in that case.
            if (et_phone.length() != 11) {
                return@setSingClick
            }
            if (!cb_check.isChecked) {
                showNormalToast("请阅读并勾选服务协议", Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setSingClick
            }

            val code = et_verification_code.getString()
            // Sends the phone, code, device ID and both raw password fields. Only the server's
            // result code decides between the success and error branches.
            newApi
                .register(et_phone.text.toString(), code, AppUtil.getDeviceId(), et_password.text.toString(), et_confirm_password.text.toString())
                .bindMain(this)
                .normalSub {
                    if (it.code == CODE_SUCCESS) {
                        // Saves the user only when data is non-null, but the success toast and
                        // navigation still run without it.
                        it.data?.apply { UserBiz.saveUserInfo(this) }
                        showNormalToast("注册成功！", Toast.LENGTH_SHORT, Gravity.CENTER)

                        // Posts null on the "mine_refresh" and "day_active" keys, so observers
                        // registered on those keys elsewhere receive an event with no payload.
                        LiveEventBus
                            .get<Any?>("mine_refresh")
                            .post(null)
                        LiveEventBus
                            .get<Any?>("day_active")
                            .post(null)

                        MainActivity.start(act)
                    } else {
                        showErrorToast(it.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                }
        }

        findViewById<RTextView>(R.id.tv_send_sms).setSingClick {
            // Both password fields must match the regex before an SMS is requested, but this check
            // does not compare them with each other.
            if (et_phone.text.length != 11 || !et_password.text.matches(Regex(regex)) || !et_confirm_password.text.matches(Regex(regex))) {
                showNormalToast("请完善手机号和密码", Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setSingClick
            }

            newApi
                .sendSms(et_phone.getString(), AppUtil.getDeviceId())
                .bindMain(this)
                .normalSub {
                    // Starts only after sendSms delivers a result. intervalRange(0, 61, 0, 1,
                    // SECONDS) emits 0 through 60, the first one immediately and then one per
                    // second. The label therefore runs from "60 秒" down to "0 秒" with the button
                    // disabled, and errors are ignored.
                    Observable.intervalRange(
                        0, 61, 0, 1, TimeUnit.SECONDS
                    ).bindMain(this).subscribe(
                        { aLong ->
                            findViewById<RTextView>(R.id.tv_send_sms).text = "${60 - aLong} 秒"
                            findViewById<RTextView>(R.id.tv_send_sms).isEnabled = false
                        },
                        {},
                        {
                            // Runs on completion after the value 60, re-enabling the button and
                            // showing "重新获取" so the user can request another code.
                            findViewById<RTextView>(R.id.tv_send_sms).isEnabled = true
                            findViewById<RTextView>(R.id.tv_send_sms).text = "重新获取"
                        }
                    )
                }
        }
        findViewById<TextView>(R.id.tv_user_agreement).setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_AGREEMENT)
        }
        findViewById<TextView>(R.id.tv_user_privacy).setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_PRIVACY)
        }
    }

    /**
     * 输入框监听
     */
    private fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                // Enables register only when the phone has 11 characters, the code has 6, and both
                // password strings are equal. The same expression is repeated in every watcher so
                // that any edit re-evaluates it.
                tv_register.isEnabled = et_phone.length() == 11 && et_verification_code.length() == 6
                        && et_password.getString() == et_confirm_password.getString()
                // Passes true once the phone is 11 characters long, matching the other watchers,
                // which pass true when their field is valid.
                findViewById<TextView>(R.id.tv_error_msg_1).gone(et_phone.length() == 11)
            }
        })
        et_verification_code.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                tv_register.isEnabled = et_phone.length() == 11 && et_verification_code.length() == 6
                        && et_password.getString() == et_confirm_password.getString()
            }
        })
        et_password.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                // A password that fails the regex forces the button off even if every other field
                // is valid. Otherwise the full shared condition decides.
                if (et_password.text.matches(Regex(regex))) {
                    tv_register.isEnabled =
                        et_phone.length() == 11 && et_verification_code.length() == 6
                                && et_password.getString() == et_confirm_password.getString()
                    findViewById<TextView>(R.id.tv_error_msg_2).gone(true)
                } else {
                    tv_register.isEnabled = false
                    findViewById<TextView>(R.id.tv_error_msg_2).gone(false)
                }
            }
        })
        et_confirm_password.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                // The confirmation must both satisfy the regex and equal the password. For
                // example, "abc12345" typed in both fields passes, while "abc12345" against
                // "abc12346" shows error message 3.
                if (et_confirm_password.text.matches(Regex(regex)) &&
                    et_password.text.toString() == et_confirm_password.text.toString()
                ) {
                    tv_register.isEnabled =
                        et_phone.length() == 11 && et_verification_code.length() == 6
                                && et_password.getString() == et_confirm_password.getString()
                    findViewById<TextView>(R.id.tv_error_msg_3).gone(true)
                } else {
                    tv_register.isEnabled = false
                    findViewById<TextView>(R.id.tv_error_msg_3).gone(false)
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            // Builds a plain intent for this activity through IntentUtil and starts it from the
            // given activity.
            act.startActivity(IntentUtil.createIntent(act, RegisterAct::class.java))
        }
    }
}
