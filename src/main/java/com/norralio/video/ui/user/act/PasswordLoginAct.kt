/*
 * Signs a user in with phone number and password, then opens the main screen. Text watchers keep
 * the login button enabled only while the phone field has at least 11 characters and the password
 * at least 6. On a click, the login API is called; on success its data is saved through UserBiz,
 * user info is fetched, three LiveEventBus events are posted and MainActivity starts. Other
 * buttons open registration, password reset and the agreement and privacy web pages.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.CODE_SUCCESS
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.text.Editable
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.main.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_password_login.*

//密码登录
class PasswordLoginAct : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.act_password_login

    override fun initView() {
        setTitle("", 1)
        inputMonitor()
        tv_login.setSingClick {
            // Only exactly 11 characters pass this check; any other length returns with no
            // message.
            if (et_phone.length()!=11){
                return@setSingClick
            }
            // The agreement box must be checked before any request is sent; otherwise a toast asks
            // the user to tick it.
            if (!cb_check.isChecked()) {
                showNormalToast("请阅读并勾选服务协议")
                return@setSingClick
            }
            newApi.passwordLogin(et_phone.text.toString(),et_password.text.toString())
                .bindMain(this)
                .normalSub{
                    // A success code with null data ends here, so nothing is saved, no events are
                    // posted and there is no navigation.
                    if(it.code == CODE_SUCCESS){
                        //登录成功 保存用户信息
                        it.data?.let { data ->
                            UserBiz.saveUserInfo(data)
                            // This request starts only after saveUserInfo. It is observed on the
                            // main thread, so the event posts and navigation run on the UI thread.
                            newApi.getUserInfo()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .normalSub {
                                    LiveEventBus.get<Any?>("mine_refresh").post(null)//通知公共事件通知 我的 页面刷新
                                    LiveEventBus.get<Any?>("day_active").post(null)
                                    // Here it is the user info response, so null data posts null
                                    // as the is_auth value.
                                    LiveEventBus.get<Any?>("load_watch_progress").post(it.data?.is_auth)
                                    //如果userInfo不为null 进入首页
                                    it.data?.let {
                                        MainActivity.start(act)
                                    }
                                }
                        }
                    }else{
                        showErrorToast(it.message)
                    }
                }
        }
        tv_phone_register.setSingClick {
            RegisterAct.start(act)
        }
        tv_forget_password.setSingClick{
            ForgetPasswordAct.start(act)
        }
        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(act,H5Url.USER_AGREEMENT)
        }
        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act,H5Url.USER_PRIVACY)
        }
    }

    //输入监听
    fun inputMonitor(){
        et_phone.addTextChangedListener(object :TTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                // Both watchers read both fields, so editing either one checks the same rule. For
                // example, 11 phone characters with a 5-character password keeps the button
                // disabled.
                tv_login.isEnabled = (et_phone.length()>=11 && et_password.length()>=6)
            }
        })
        et_password.addTextChangedListener(object :TTextWatcher(){
            override fun afterTextChanged(editable: Editable) {
                tv_login.isEnabled = (et_phone.length()>=11 && et_password.length()>=6)
            }
        })
    }
    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, PasswordLoginAct::class.java))
        }
    }
}
