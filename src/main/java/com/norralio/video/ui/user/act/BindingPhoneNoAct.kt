/*
 * Lets the user enter a phone number and SMS code and submits them together with a map handed over
 * by the caller. start() puts that map into the intent, and initView reads it back and attaches
 * the input watchers. onClick covers four actions: sending the code with a countdown, submitting,
 * opening the agreement page and leaving the screen. After a successful submit, the returned user
 * is saved and the user is routed on according to is_parent.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import android.view.View
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.main.MainActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_bingdingphoneno.*
import java.util.concurrent.TimeUnit

class BindingPhoneNoAct : BaseActivity() {

    companion object {

        val MAP_DATA = "map_data"

        @JvmStatic
        fun start(act: Activity, map: Map<String, Any>) {
            // The map rides as an intent extra under MAP_DATA, and initView reads it back with
            // getSerializableExtra.
            act.startActivity(IntentUtil.createIntent(act, BindingPhoneNoAct::class.java, MAP_DATA to map))
        }
    }

    override var layoutId = R.layout.activity_bingdingphoneno

    lateinit var mapData: MutableMap<String, Any>

    override fun initView() {
        setTitle("", 0, 0, R.color.transparent)
        // This is an unchecked cast to a mutable map, because the submit branch writes the request
        // fields into this same map.
        mapData = intent.getSerializableExtra(MAP_DATA) as MutableMap<String, Any>
        inputMonitor()

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.layout_title -> {
                // If MainActivity is already in the stack, finishing returns to it; otherwise it
                // is started with the stack cleared.
                if (ActStackManager.findActivity(MainActivity::class.java) != null) {
                    finish()
                } else {
                    MainActivity.startClean(act)
                }
            }
            R.id.phoneLogin_loginBtn -> { //登陆
                // These keys are added to the caller's fields and overwrite any entries with the
                // same names.
                mapData["mobile"] = phoneLogin_phoneEt.getString()
                mapData["code"] = et_sms_code.getString()
                mapData["client"] = AppUtil.getDeviceId()
                newApi.wxBind(mapData)
                    .bindMain(this)
                    .normalSub {
                        // A response with null data leaves the screen unchanged. An is_parent of 1
                        // goes to MainActivity, and any other value opens BindShopOwnerActivity
                        // with tbb_code and then closes this screen.
                        it.data?.let {
                            UserBiz.saveUserInfo(it)
                            if (it.is_parent == 1) {
                                MainActivity.startClean(this)
                            } else {
                                BindShopOwnerActivity.start(this, it.tbb_code)
                                finish()
                            }
                        }
                    }
            }

            //发送验证码
            R.id.tv_send_sms -> {
                if (phoneLogin_phoneEt.getString().isEmpty()) {
                    ToastUtil.normal("请输入手机号码")
                    return
                }
                // Focus is turned off before the request and turned back on only in the
                // countdown's completion handler.
                tv_send_sms.isFocusable = false
                newApi.sendSms(phoneLogin_phoneEt.getString())
                    .bindMain(this)
                    .normalSub {
                        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, one per second,
                        // with the first emission immediate. The label therefore counts from 60
                        // down to 0; at tick 15 it reads "45 秒". On completion the button is
                        // enabled again.
                        Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                            .bindMain(this)
                            .subscribe({
                                tv_send_sms.text = (60 - it).toString() + " 秒"
                                tv_send_sms.isEnabled = false
                            }, {}, {
                                tv_send_sms.isEnabled = true
                                tv_send_sms.isFocusable = true
                                tv_send_sms.text = "重新获取"
                            })
                    }
            }

            //注册协议
            R.id.layout_agreement -> {
                CommonWebActivity.startAct(this, "注册协议", H5Url.REGISTRATION_AGREEMENT)
            }
        }
    }

    //监听输入框
    fun inputMonitor() {
        phoneLogin_phoneEt.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // Trimming with it <= ' ' strips spaces and control characters at both ends. The
                // login button is enabled only when both fields are non-empty and the code has at
                // least 6 characters, so phone filled with code "12345" stays disabled.
                val phone = phoneLogin_phoneEt.text.toString().trim { it <= ' ' }
                val code = et_sms_code.text.toString().trim { it <= ' ' }
                if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
                    phoneLogin_loginBtn.isEnabled = false
                } else {
                    phoneLogin_loginBtn.isEnabled = code.length >= 6
                }
                // The text color mirrors the enabled state, so it has to be recomputed every time
                // the state changes.
                if (phoneLogin_loginBtn.isEnabled) {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.color_f9))
                } else {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.mainColor_blak))
                }
            }
        })
        // The same rule is attached to the code field, so editing either field re-evaluates the
        // button.
        et_sms_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (phoneLogin_phoneEt == null || phoneLogin_phoneEt == null) return
                val phone = phoneLogin_phoneEt.text.toString().trim { it <= ' ' }
                val code = et_sms_code.text.toString().trim { it <= ' ' }
                if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
                    phoneLogin_loginBtn.isEnabled = false
                } else {
                    phoneLogin_loginBtn.isEnabled = code.length >= 6
                }
                if (phoneLogin_loginBtn.isEnabled) {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.color_f9))
                } else {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.mainColor_blak))
                }
            }
        })
    }
}
