/*
 * Screens are reached by clicking through the app, so each test follows the same path a user
 * would. Each started intent is taken from the shadow activity and built with open, so the next
 * screen gets the extras the app itself set. SMS codes are read back from the backend with smsTo.
 * Results are checked against UserBiz's login state, toasts and the backend store. The device
 * phone that OneKeyLoginManager reports is set per test where needed and cleared after each one.
 */
package com.norralio.video.ui.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.BindShopOwnerActivity
import com.norralio.video.ui.user.act.BindingPhoneNoAct
import com.norralio.video.ui.user.act.ForgetPasswordAct
import com.norralio.video.ui.user.act.PasswordLoginAct
import com.norralio.video.ui.user.act.PhoneLoginAct
import com.norralio.video.ui.user.act.RegisterAct
import com.norralio.video.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login gate, SMS, password, register, reset and WeChat login against the backend. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    @After
    fun noDevicePhone() {
        // This clears the device phone set by the one-key and WeChat tests, so each test starts
        // without one.
        OneKeyLoginManager.getInstance().phone = ""
    }

    /** The main screen, logged out, after a tap on 我的 (the login gate). */
    private fun loginGate(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // With a device phone set, the tap shows the one-key dialog, which tests find through
        // ShadowDialog. Without one, it starts the SMS login activity, as phoneAndSmsCodeLogIn
        // shows.
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        return main
    }

    /**
     * Class.forName returns an untyped class, hence the unchecked cast. The !! throws if the
     * intent names no component.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) {
        // The shadow clock moves one second before every click, so consecutive clicks are never at
        // the same SystemClock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
    }

    /**
     * Peeking does not consume the intent, so idleUntil can poll it repeatedly and a later
     * nextStartedActivity still gets it. The result is null when nothing has been started.
     */
    private fun started(act: Activity): String? = shadowOf(act).peekNextStartedActivity()?.component?.className

    private fun smsTo(phone: String): String {
        // The message text is typed straight into the code field, so the backend's last SMS to
        // that phone is expected to be exactly the verification code.
        idleUntil { backend.lastSms(phone) != null }
        return backend.lastSms(phone)!!
    }

    @Test
    fun oneKeyLoginLogsInTheDevicePhone() {
        OneKeyLoginManager.getInstance().phone = "13900000020"
        val main = loginGate()
        val page = ShadowDialog.getLatestDialog().window!!.decorView
        // findViewsWithText collects every view whose text matches. single() then fails if the
        // dialog shows the button zero times or more than once.
        val button = ArrayList<View>().also { page.findViewsWithText(it, "一键登录", View.FIND_VIEWS_WITH_TEXT) }
        button.single().performClick()
        idleUntil { started(main) == MainActivity::class.java.name }
        assertEquals("13900000020", UserBiz.phone)
        assertTrue(UserBiz.isLogin)
    }

    @Test
    fun phoneAndSmsCodeLogIn() {
        val main = loginGate()
        // The default of true makes this assertion fail both when the extra is missing and when it
        // is true.
        assertFalse(shadowOf(main).peekNextStartedActivity().getBooleanExtra("hasRedBag", true))
        val login = open(shadowOf(main).nextStartedActivity) as PhoneLoginAct
        login.type(R.id.et_phone, "13900000021")
        login.click(R.id.bt_send_sms)
        login.type(R.id.et_sms_code, smsTo("13900000021"))
        login.findViewById<CheckBox>(R.id.iv_cheackbtn).isChecked = true
        login.click(R.id.tv_login)
        idleUntil { started(login) == MainActivity::class.java.name }
        assertEquals("13900000021", UserBiz.phone)
        assertEquals(backend.store.userByPhone("13900000021")!!.id.toString(), UserBiz.userId)
    }

    @Test
    fun smsLoginNeedsTheAgreementAndTheRightCode() {
        val login = Robolectric.buildActivity(PhoneLoginAct::class.java).setup().get()
        login.type(R.id.et_phone, "13900000022")
        login.click(R.id.bt_send_sms)
        val code = smsTo("13900000022")
        // After a send, the button shows a countdown starting at "60 秒" and stays disabled while
        // it runs.
        idleUntil { login.findViewById<TextView>(R.id.bt_send_sms).text == "60 秒" }
        assertFalse(login.findViewById<View>(R.id.bt_send_sms).isEnabled)
        login.type(R.id.et_sms_code, code)
        login.click(R.id.tv_login)
        settle()
        assertEquals("请阅读并勾选服务协议", ShadowToast.getTextOfLatestToast())
        // No backend user exists yet, which shows that the refused login never reached the
        // account-creating request.
        assertNull(backend.store.userByPhone("13900000022"))

        login.findViewById<CheckBox>(R.id.iv_cheackbtn).isChecked = true
        // This picks a code that is surely wrong: 654321 if the real code happens to be 123456,
        // otherwise 123456.
        login.type(R.id.et_sms_code, if (code == "123456") "654321" else "123456")
        login.click(R.id.tv_login)
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误!" }
        assertTrue(UserBiz.notLogin)
        assertNull(started(login))
    }

    @Test
    fun registerThenLogInWithThePassword() {
        val password = Robolectric.buildActivity(PasswordLoginAct::class.java).setup().get()
        password.click(R.id.tv_phone_register)
        val register = open(shadowOf(password).nextStartedActivity)
        register.type(R.id.et_phone, "13900000023")
        register.type(R.id.et_password, "abc12345")
        register.type(R.id.et_confirm_password, "abc12345")
        register.click(R.id.tv_send_sms)
        register.type(R.id.et_verification_code, smsTo("13900000023"))
        register.findViewById<CheckBox>(R.id.cb_check).isChecked = true
        register.click(R.id.tv_register)
        idleUntil { started(register) == MainActivity::class.java.name }
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast())
        shadowOf(register).nextStartedActivity

        // Clearing the stored user makes the password login below start from a logged-out state.
        UserBiz.cleanUserInfo()
        password.type(R.id.et_phone, "13900000023")
        password.type(R.id.et_password, "abc12345")
        password.findViewById<CheckBox>(R.id.cb_check).isChecked = true
        password.click(R.id.tv_login)
        idleUntil { started(password) == MainActivity::class.java.name }
        assertEquals("13900000023", UserBiz.phone)
    }

    @Test
    fun registerHintsThePhoneThePasswordRuleAndTheMismatch() {
        val register = Robolectric.buildActivity(RegisterAct::class.java).setup().get()
        fun shown(id: Int) = register.findViewById<TextView>(id).visibility == View.VISIBLE
        // A ten-digit number shows the phone hint, and the eleven-digit number on the next step
        // hides it.
        register.type(R.id.et_phone, "1390000002")
        assertTrue(shown(R.id.tv_error_msg_1))
        register.type(R.id.et_phone, "13900000024")
        assertFalse(shown(R.id.tv_error_msg_1))

        // The refused passwords are digits only, letters only, seven characters, and one with an
        // underscore. The accepted abc12345 mixes letters and digits in eight characters.
        for (bad in listOf("12345678", "abcdefgh", "abc1234", "abc_1234")) {
            register.type(R.id.et_password, bad)
            assertTrue(bad, shown(R.id.tv_error_msg_2))
        }
        register.type(R.id.et_password, "abc12345")
        assertFalse(shown(R.id.tv_error_msg_2))
        // The phone and password are valid but the confirmation is still empty, so the SMS send is
        // refused with a toast.
        register.click(R.id.tv_send_sms)
        assertEquals("请完善手机号和密码", ShadowToast.getTextOfLatestToast())
        register.type(R.id.et_confirm_password, "abc12346")
        assertTrue(shown(R.id.tv_error_msg_3))

        register.type(R.id.et_verification_code, "123456")
        // With a code typed but mismatched passwords, register stays disabled. The steps below
        // show that matching passwords enable it.
        assertFalse(register.findViewById<View>(R.id.tv_register).isEnabled)
        register.type(R.id.et_confirm_password, "abc12345")
        assertFalse(shown(R.id.tv_error_msg_3))
        assertTrue(register.findViewById<View>(R.id.tv_register).isEnabled)
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        val password = Robolectric.buildActivity(PasswordLoginAct::class.java).setup().get()
        password.click(R.id.tv_forget_password)
        val forget = open(shadowOf(password).nextStartedActivity) as ForgetPasswordAct
        forget.type(R.id.et_phone, "13800000003")
        forget.type(R.id.et_password, "newpass99")
        forget.type(R.id.et_confirm_password, "newpass99")
        forget.click(R.id.tv_send_sms)
        forget.type(R.id.et_verification_code, smsTo("13800000003"))
        forget.findViewById<CheckBox>(R.id.cb_check).isChecked = true
        forget.click(R.id.tv_change_password)
        idleUntil { forget.isFinishing }
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast())

        password.type(R.id.et_phone, "13800000003")
        // The account's previous password must now be refused.
        password.type(R.id.et_password, "travel88")
        password.findViewById<CheckBox>(R.id.cb_check).isChecked = true
        password.click(R.id.tv_login)
        idleUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        password.type(R.id.et_password, "newpass99")
        password.click(R.id.tv_login)
        idleUntil { started(password) == MainActivity::class.java.name }
        assertEquals("13800000003", UserBiz.phone)
    }

    @Test
    fun wechatAccountWithoutPhoneBindsOneAndAnInviter() {
        OneKeyLoginManager.getInstance().phone = "13900000025"
        // isNewUser starts false, so the final assertion shows that the bind flow set it.
        UserBiz.isNewUser = false
        val main = loginGate()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_wx).performClick()
        // WeChat answers the auth request with a code for its account "amy".
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        wx.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "amy-1" })
        // The WeChat account has no phone in the backend, so the app routes to BindingPhoneNoAct
        // instead of logging in.
        idleUntil { started(main) == BindingPhoneNoAct::class.java.name }

        val bind = open(shadowOf(main).nextStartedActivity)
        bind.type(R.id.phoneLogin_phoneEt, "13900000026")
        bind.click(R.id.tv_send_sms)
        bind.type(R.id.et_sms_code, smsTo("13900000026"))
        bind.click(R.id.phoneLogin_loginBtn)
        idleUntil { started(bind) == BindShopOwnerActivity::class.java.name }
        // The fake WeChat backend maps the auth code "amy-1" to the openid "o_amy", and binding
        // attaches that openid to the new phone's user.
        assertEquals("o_amy", backend.store.userByPhone("13900000026")!!.openid)
        assertEquals("13900000026", UserBiz.phone)

        val shop = open(shadowOf(bind).nextStartedActivity)
        shop.click(R.id.bindShop_btn)
        // The empty-code toast is asserted without waiting, which shows that the check happens
        // locally before any request.
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast())
        val inviter = backend.store.userByPhone("13800000002")!!
        shop.type(R.id.bindShop_codeEt, inviter.tbb_code)
        shop.click(R.id.bindShop_btn)
        idleUntil { started(shop) == MainActivity::class.java.name }
        assertEquals(inviter.id, backend.store.userByPhone("13900000026")!!.parent_id)
        assertTrue(UserBiz.isNewUser)
    }

    @Test
    fun wechatLoginWithoutANetworkSaysItFailed() {
        // Nothing is expected to listen on port 1 of the loopback address, so the WeChat API
        // request fails and the app shows its failure toast.
        System.setProperty("wechat.api.url", "http://127.0.0.1:1/")
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        wx.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "amy-1" })
        idleUntil { ShadowToast.getTextOfLatestToast() == "失败" }
    }

    @Test
    fun wechatBindOffersTheDefaultInviterUnlessThePhoneHasOne() {
        fun bind(account: String, phone: String): Activity {
            // The map carries openid, unionid, nickname and source for BindingPhoneNoAct under
            // MAP_DATA.
            val map = hashMapOf<String, Any>("openid" to "o_$account", "unionid" to "u_$account", "nickname" to account, "source" to 2)
            val intent = Intent().putExtra(BindingPhoneNoAct.MAP_DATA, map)
            val bind = Robolectric.buildActivity(BindingPhoneNoAct::class.java, intent).setup().get()
            bind.type(R.id.phoneLogin_phoneEt, phone)
            bind.click(R.id.tv_send_sms)
            bind.type(R.id.et_sms_code, smsTo(phone))
            bind.click(R.id.phoneLogin_loginBtn)
            return bind
        }
        val bob = bind("bob", "13900000027")
        idleUntil { started(bob) == BindShopOwnerActivity::class.java.name }
        val shop = open(shadowOf(bob).nextStartedActivity)
        // Submitting without a code binds the default inviter, which the next assertion expects to
        // be user 1.
        shop.click(R.id.submit_btn)
        idleUntil { started(shop) == MainActivity::class.java.name }
        assertEquals(1, backend.store.userByPhone("13900000027")!!.parent_id)
        shadowOf(shop).nextStartedActivity

        // Giving 13800000003 a parent beforehand makes the bind skip the inviter screen and go
        // straight to MainActivity.
        backend.store.userByPhone("13800000003")!!.parent_id = 2
        val cat = bind("cat", "13800000003")
        idleUntil { started(cat) == MainActivity::class.java.name }
        assertEquals("o_cat", backend.store.userByPhone("13800000003")!!.openid)
    }
}
