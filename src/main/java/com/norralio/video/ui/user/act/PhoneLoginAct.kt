/*
 * Phone-number login screen. Two text watchers enable the login button once both fields look
 * complete. Sending an SMS code starts a 60-second countdown on the send button. Login saves the
 * returned user, fetches user info, posts refresh events and opens the main screen. WeChat login
 * runs separately: the WeChat button starts authorization, and the result arrives later as a
 * "wx_author" event, which is posted to wxLogin and, on success, saves the user and restarts the
 * main screen.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import android.text.Editable
import android.text.InputFilter
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.ShareBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.main.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_phone_login.*
import java.util.concurrent.TimeUnit

/**
 * @Description: Phone login page
 */
class PhoneLoginAct : BaseActivity() {

    override var layoutId: Int = R.layout.act_phone_login

    override fun initView() {

        setTitle("", 1)
        // Caps the code at 8 characters, while the login button needs at least 6, so accepted
        // codes are 6 to 8 long.
        et_sms_code.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        inputMonitor()

        // The observer is tied to this activity's lifecycle, so WeChat results are handled only
        // while this screen is alive; the payload is cast unchecked to a String-keyed map.
        LiveEventBus.get("wx_author", MutableMap::class.java)
                .observe(this, Observer {
                    newApi.wxLogin(it as MutableMap<String, Any>)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .normalSub({
                                UserBiz.saveUserInfo(it.data!!)
                                MainActivity.startClean(act)
                            }, {
                            }, showErrorToast = false)

                })


        setClick()
    }


    private fun setClick() {
        intent.getBooleanExtra("hasRedBag", false)

        tv_login.setSingClick {
            // 手机号码不合法时 直接返回
            if (et_phone.length() != 11) {
                return@setSingClick
            }

            // 检查没有勾选服务协议
            if (!iv_cheackbtn.isChecked) {
                ToastUtil.normal("请阅读并勾选服务协议")
                return@setSingClick
            }

            val smsCode = et_sms_code.getString()
            newApi.login(et_phone.getString(), smsCode, AppUtil.getDeviceId())
                    .bindMain(this)
                    .normalSub({
                        it.data?.let { d ->
                            UserBiz.saveUserInfo(d)
                            // Runs only when login returned data, and starts after that data has
                            // been saved.
                            newApi.getUserInfo()
                                    .bindMain(this)
                                    .normalSub({
                                        LiveEventBus.get<Any?>("mine_refresh").post(null)
                                        LiveEventBus.get<Any?>("day_active").post(null)
                                        // Forwards is_auth, which is null when the user-info
                                        // response has no data.
                                        LiveEventBus.get<Any?>("load_watch_progress").post(it.data?.is_auth)

                                        // The main screen opens only when user info came back with
                                        // data; otherwise the user stays here.
                                        it.data?.let { MainActivity.start(this) }
                                    })
                        }
                    }, {
                        // Every login failure shows this same wrong-code toast, whatever the
                        // cause.
                        showErrorToast("验证码错误!")
                    }, context = this)
        }

        tv_wechat.setSingClick {
            ShareBiz.wxAuthor()
        }

        // 发送验证码
        bt_send_sms.setSingClick {
            newApi.sendSms(et_phone.getString(), AppUtil.getDeviceId())
                    .bindMain(this)
                    .normalSub({
                        // Emits 0 to 60, starting at once and then once per second, so the label
                        // counts from "60 秒" down to "0 秒". The completion handler then re-enables
                        // the button.
                        Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                .bindMain(this)
                                .subscribe({
                                    bt_send_sms.text = "${60 - it} 秒"
                                    bt_send_sms.isEnabled = false
                                }, {
                                }, {
                                    bt_send_sms.isEnabled = true
                                    bt_send_sms.isFocusable = true
                                    bt_send_sms.text = "重新获取"
                                })
                    })
        }

        // 跳转用户协议
        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(this, "注册协议", H5Url.USER_AGREEMENT)
        }

        // 跳转密码登录
        tv_password.setSingClick {
            PasswordLoginAct.start(act)
        }
    }

    /**
     * 手机号码监听条件
     */
    fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {
            // Both watchers compute the same condition, so editing either field re-checks both
            // lengths.
            override fun afterTextChanged(s: Editable) {
                //更改按钮的状态
                tv_login.isEnabled = et_phone.length() >= 11 && et_sms_code.length() >= 6
            }

        })
        et_sms_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                //更改按钮的状态
                tv_login.isEnabled = et_phone.length() >= 11 && et_sms_code.length() >= 6
            }
        })
    }


}
