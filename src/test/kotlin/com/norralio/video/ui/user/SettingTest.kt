/*
 * Robolectric tests drive the settings screen and the payment-password screen with real taps
 * against the backend, then check both the UI and the backend's stored state. Every test except
 * the version check logs in first. It then builds the activities it needs and calls settle() or
 * idleUntil between a tap and the assertions that depend on it. Screens reached by navigation are
 * built from the Intent the previous screen started, so they run with whatever extras that screen
 * passed.
 */
package com.norralio.video.ui.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.main.UpdateDia
import com.norralio.video.ui.token.act.TokenChangePasswordAct
import com.norralio.video.ui.user.act.SettingAct
import com.norralio.video.ui.video.fra.HomeFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest : AppTest() {

    @Test
    fun logOutFromSettingsLandsLoggedOutOnTheMainScreen() {
        loginAs("13800000002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        main.findViewById<View>(R.id.iv_setting).performClick()
        // SettingAct is built from the intent MainActivity started after the settings tap, not
        // from a bare intent, so it gets whatever that tap put in it.
        val setting = Robolectric.buildActivity(SettingAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        setting.findViewById<View>(R.id.tv_out).performClick()
        settle()
        assertTrue(UserBiz.notLogin)
        // After logout, phone and nickname hold empty strings rather than null, and the cached
        // user bean is dropped.
        assertEquals(listOf("", ""), listOf(UserBiz.phone, UserBiz.nickname))
        assertNull(UserBiz.cacheUserBean)
        val next = shadowOf(setting).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so neither the settings screen nor the
        // old main screen stays in the back stack.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val again = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        // The rebuilt main screen opens on the video tab, with the home pager at its first page.
        assertTrue(again.findViewById<View>(R.id.ll_video).isSelected)
        assertEquals(0, HomeFra.currentPosition)
    }

    @Test
    fun clearingTheCacheLeavesZeroBytes() {
        loginAs("13800000002")
        // This instance is never set up and only supplies the cache directory. The screen under
        // test is a second instance built after the file exists, so its size label reads the file
        // as the screen is created.
        val setting = Robolectric.buildActivity(SettingAct::class.java).get()
        File(setting.application.cacheDir, "video.tmp").writeBytes(ByteArray(2048))
        Robolectric.buildActivity(SettingAct::class.java).setup().get().run {
            // The 2048 bytes written above show as 2.00KB, that is 2048 / 1024 with two decimals,
            // while an empty cache shows as 0B with no decimals.
            assertEquals("2.00KB", findViewById<TextView>(R.id.setting_cleanTv).text.toString())
            findViewById<View>(R.id.setting_clearCacheId).performClick()
            assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast())
            assertEquals("0B", findViewById<TextView>(R.id.setting_cleanTv).text.toString())
        }
        // walk() visits the whole cache tree, so this asserts that no file is left anywhere under
        // the cache directory, not only that the one written above is gone.
        assertEquals(0, setting.application.cacheDir.walk().filter { it.isFile }.count())
    }

    private fun TokenChangePasswordAct.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun thePaymentPasswordIsSetWithTheCodeSentToMyPhone() {
        loginAs("13800000002")
        val act = Robolectric.buildActivity(TokenChangePasswordAct::class.java).setup().get()
        // The phone field is prefilled from the logged-in user, masked down to its first three and
        // last four digits.
        assertEquals("138****0002", act.findViewById<EditText>(R.id.et_phone).text.toString())
        act.type(R.id.et_password, "246810")
        act.type(R.id.et_confirm_password, "246810")
        act.findViewById<View>(R.id.tv_send_sms).performClick()
        // The code is read back from the backend's SMS record, so the test waits until the send
        // request has reached it.
        idleUntil { backend.lastSms("13800000002") != null }
        act.type(R.id.et_verification_code, backend.lastSms("13800000002")!!)
        assertTrue(act.findViewById<View>(R.id.tv_change).isEnabled)
        act.findViewById<View>(R.id.tv_change).performClick()
        idleUntil { act.isFinishing }
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast())
        // The new password is stored on the backend user's pay_password.
        assertEquals("246810", backend.store.userByPhone("13800000002")!!.pay_password)
    }

    @Test
    fun mismatchedPasswordsBlockTheCodeAndAWrongCodeIsRefused() {
        loginAs("13800000002")
        val act = Robolectric.buildActivity(TokenChangePasswordAct::class.java).setup().get()
        act.type(R.id.et_password, "246810")
        act.type(R.id.et_confirm_password, "246811")
        // A confirmation that differs from the password shows the error text at once, without any
        // tap.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_error_msg_4).visibility)
        act.findViewById<View>(R.id.tv_send_sms).performClick()
        settle()
        assertEquals("请完善手机号和密码", ShadowToast.getTextOfLatestToast())
        // With mismatched passwords no code is requested, so the backend holds no SMS for this
        // phone.
        assertNull(backend.lastSms("13800000002"))

        act.type(R.id.et_confirm_password, "246810")
        act.type(R.id.et_verification_code, "000000")
        // Breaking the match again after a code has been typed must disable the change button once
        // more.
        act.type(R.id.et_confirm_password, "246812")
        assertFalse(act.findViewById<View>(R.id.tv_change).isEnabled)
        act.type(R.id.et_confirm_password, "246810")
        act.findViewById<View>(R.id.tv_change).performClick()
        // 000000 was never sent, so the backend refuses it: the screen stays open and pay_password
        // stays empty.
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(act.isFinishing)
        assertEquals("", backend.store.userByPhone("13800000002")!!.pay_password)
    }

    @Test
    fun versionCheckOffersANewerVersionOnly() {
        val setting = Robolectric.buildActivity(SettingAct::class.java).setup().get()
        setting.findViewById<View>(R.id.setting_versionId).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }

        // With the backend's version set to 1.2.0, the same tap shows UpdateDia instead of the
        // up-to-date toast.
        backend.store.config["app_version"] = "1.2.0"
        // The shadow clock moves one second between the two taps, so they are a second apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        setting.findViewById<View>(R.id.setting_versionId).performClick()
        idleUntil { setting.supportFragmentManager.fragments.any { it is UpdateDia } }
    }
}
