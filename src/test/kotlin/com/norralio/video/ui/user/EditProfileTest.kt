/*
 * Checks profile editing: EditMineAct's rows and their dialogs, NicknameAct,
 * EditMineIntroductionAct, AuthenticationAct and the Alipay binding. Each test logs in a distinct
 * phone and keeps the backend's User object, whose fields the tests read after requests to see
 * what was saved. The dialogs' wheels are moved with synthetic touches, and pick derives the drag
 * distance from the wheel's height. Waits go through idleUntil because saves answer off the main
 * thread. Reopening EditMineAct shows values loaded back from the backend, and a stopped backend
 * shows that a failed save reports no success.
 */
package com.norralio.video.ui.user

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.contrarywind.view.WheelView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.biz.AliPayBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.user.act.EditMineAct
import com.norralio.video.ui.user.act.EditMineIntroductionAct
import com.norralio.video.ui.user.act.NicknameAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.User
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditProfileTest : AppTest() {

    /**
     * Logs the phone in and returns the store's User for it, the object the asserts read after
     * each save.
     */
    private fun me(phone: String): User = backend.store.userById(loginAs(phone).user_id)!!

    private fun openEditMine(): EditMineAct {
        val edit = Robolectric.buildActivity(EditMineAct::class.java).setup().get()
        // A filled nickname means the profile request has answered and every row is populated.
        idleUntil { edit.findViewById<TextView>(R.id.tv_nickname).text.isNotEmpty() }
        return edit
    }

    /** Opens the dialog that tapping [row] shows on [edit]. */
    private fun dialogOf(edit: EditMineAct, row: Int): DialogFragment {
        // Advances the main looper's clock by a second and runs what falls due, so the tap comes a
        // second after any earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        edit.findViewById<View>(row).performClick()
        settle(50)
        // Earlier dialogs can stay in the fragment list after dismissal; isAdded keeps only live
        // ones, and last is the newest.
        return edit.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }
    }

    /** Drags [wheel] until row [index] settles in its middle, as a finger would. */
    private fun pick(wheel: WheelView, index: Int) {
        // An unlaid wheel has height 0, which would make the drag 0, so it is given a 300 by 500
        // pixel size first.
        if (wheel.height == 0) {
            wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            wheel.layout(0, 0, 300, 500)
        }
        // One row is taken as a fifth of the height: from row 0 to row 2 with height 500, the drag
        // is (0 - 2) * 500 / 5 = -200 pixels, an upward swipe.
        val drag = (wheel.currentItem - index) * wheel.height / 5f
        // Down at y 0, a move to the drag offset and up there form one swipe at x 10.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to drag, MotionEvent.ACTION_UP to drag)) {
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
    }

    private fun pickBirthday(edit: EditMineAct, year: Int, month: Int, day: Int) {
        val view = dialogOf(edit, R.id.ll_constellation).requireView()
        // Year rows start at 1950, so 1995 is row 45; month and day rows start at 1, so August is
        // row 7 and the 23rd row 22.
        pick(view.findViewById(R.id.wheelview_year), year - 1950)
        pick(view.findViewById(R.id.wheelview_month), month - 1)
        pick(view.findViewById(R.id.wheelview_day), day - 1)
        view.findViewById<View>(R.id.tv_finish).performClick()
        settle()
    }

    @Test
    fun changedNicknameGenderBirthdayAndAddressShowAfterAReload() {
        val user = me("13900000041")
        val edit = openEditMine()

        edit.findViewById<View>(R.id.ll_nickname).performClick()
        val nickname = Robolectric.buildActivity(NicknameAct::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        nickname.findViewById<EditText>(R.id.nickname_editText).setText("小鱼")
        nickname.titleBar!!.tv_right.performClick()
        // The nickname screen finishes only after the save answers.
        idleUntil { nickname.isFinishing }

        val gender = dialogOf(edit, R.id.ll_gender)
        gender.requireView().findViewById<View>(R.id.tv_male).performClick()
        gender.requireView().findViewById<View>(R.id.tv_finish).performClick()
        idleUntil { !gender.isAdded }

        pickBirthday(edit, 1995, 8, 23)

        val address = dialogOf(edit, R.id.ll_address).requireView()
        // Province row 1, city row 1 and region row 0 give the names and codes asserted at the
        // end.
        pick(address.findViewById(R.id.wheelview_province), 1)
        pick(address.findViewById(R.id.wheelview_city), 1)
        pick(address.findViewById(R.id.wheelview_region), 0)
        address.findViewById<View>(R.id.tv_finish).performClick()
        // The district is the last field saved, so a filled one means the address request has
        // answered.
        idleUntil { user.district.isNotEmpty() }

        // A second EditMineAct loads the profile afresh, so the texts below come from the backend,
        // not from the first screen.
        val again = openEditMine()
        assertEquals(listOf("小鱼", "男", "1995-08-23 处女座", "广东省 深圳市 福田区"),
            listOf(R.id.tv_nickname, R.id.tv_gender, R.id.tv_birth_constellation, R.id.tv_address).map { again.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("440000", "440300", "440304"), listOf(user.province, user.city, user.district))
    }

    @Test
    fun theIntroductionOpensWithMyBioAndSavesANewOne() {
        // The bio is set straight on the stored user before the profile loads, so the intro screen
        // must open with it.
        val user = me("13900000047").apply { description = "爱爬山" }
        val edit = openEditMine()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        edit.findViewById<View>(R.id.ll_introduction).performClick()
        val intro = Robolectric.buildActivity(EditMineIntroductionAct::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        settle()
        val field = intro.findViewById<EditText>(R.id.et_introduction)
        assertEquals("爱爬山", field.text.toString())
        field.setText("爱爬山，也爱做饭")
        intro.titleBar!!.tv_right.performClick()
        idleUntil { intro.isFinishing }
        assertEquals("个人介绍修改成功!", ShadowToast.getTextOfLatestToast())
        assertEquals("爱爬山，也爱做饭", user.description)
    }

    @Test
    fun aChangedProvinceStartsItsDistrictsAgain() {
        val user = me("13900000048")
        val edit = openEditMine()
        val address = dialogOf(edit, R.id.ll_address).requireView()
        // The region is chosen at row 2 first; after the province changes, the address shows the
        // new province's first city and district, so that row does not carry over.
        pick(address.findViewById(R.id.wheelview_region), 2)
        pick(address.findViewById(R.id.wheelview_province), 1)
        address.findViewById<View>(R.id.tv_finish).performClick()
        idleUntil { user.district.isNotEmpty() }
        assertEquals("广东省 广州市 越秀区", edit.findViewById<TextView>(R.id.tv_address).text.toString())
    }

    @Test
    fun aFailedSaveClaimsNoChangedNicknameOrIntroduction() {
        me("13900000049")
        val nickname = Robolectric.buildActivity(NicknameAct::class.java).setup().get()
        val intro = Robolectric.buildActivity(EditMineIntroductionAct::class.java).setup().get()
        // With the backend stopped, both saves fail.
        backend.stop()
        nickname.findViewById<EditText>(R.id.nickname_editText).setText("小鱼")
        nickname.titleBar!!.tv_right.performClick()
        intro.findViewById<EditText>(R.id.et_introduction).setText("爱做饭")
        intro.titleBar!!.tv_right.performClick()
        settle()
        // Neither success toast appears, and both screens keep RESULT_CANCELED.
        assertFalse(ShadowToast.showedToast("昵称修改成功!") || ShadowToast.showedToast("个人介绍修改成功!"))
        assertEquals(listOf(Activity.RESULT_CANCELED, Activity.RESULT_CANCELED), listOf(nickname, intro).map { shadowOf(it).resultCode })
    }

    @Test
    fun aBoundAlipayAccountComesBackWithMyProfile() {
        val user = me("13900000046")
        // Clears the Alipay details held in the app, so any values seen after reopening come from
        // the profile answer.
        AliPayBiz.clearAlipayInfo()
        val edit = openEditMine()
        AliPayBiz.code = "amy-1"
        AliPayBiz.bindAlipay(edit)
        // The bind is done once the backend has stored a bind id for the user.
        idleUntil { user.alipay_bind_id.isNotEmpty() }
        openEditMine()
        assertEquals(listOf("amy", "amy"), listOf(AliPayBiz.bindId, AliPayBiz.nickName))
    }

    @Test
    fun theConstellationFollowsThePickedDate() {
        val user = me("13900000042")
        val edit = openEditMine()
        // Each date is checked on its own pick: 19 and 20 January give different signs.
        for ((date, sign) in listOf(Triple(1990, 8, 22) to "狮子座", Triple(1990, 1, 19) to "摩羯座", Triple(1990, 1, 20) to "水瓶座")) {
            pickBirthday(edit, date.first, date.second, date.third)
            // Month and day are zero-padded, so August 22 shows as 08-22.
            assertEquals("%d-%02d-%02d %s".format(date.first, date.second, date.third, sign),
                edit.findViewById<TextView>(R.id.tv_birth_constellation).text.toString())
            // The sign is saved to the backend as well as shown.
            idleUntil { user.constellation == sign }
        }
    }

    @Test
    fun anEmptyNicknameIsRefusedAndALongOneIsCutToTwelveCharacters() {
        val user = me("13900000043")
        val before = user.nickname
        val nickname = Robolectric.buildActivity(NicknameAct::class.java).setup().get()
        // Saving with an empty field shows the empty-name toast and keeps the screen open.
        nickname.titleBar!!.tv_right.performClick()
        assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast())
        assertFalse(nickname.isFinishing)

        val field = nickname.findViewById<EditText>(R.id.nickname_editText)
        // Eight characters are set and six remain, so the length limit cuts the text as it is set,
        // before any save.
        field.setText("一二三四五六七八")
        assertEquals("一二三四五六", field.text.toString())
        settle()
        // No save was made, so the stored nickname is unchanged.
        assertEquals(before, user.nickname)
    }

    @Test
    fun aVerifiedNameAndIdNumberMakeMeVerified() {
        val user = me("13900000044")
        // Reset locally so the assert at the end shows the successful verification set it.
        UserBiz.isAuth = false
        val auth = Robolectric.buildActivity(AuthenticationAct::class.java).setup().get()
        auth.findViewById<EditText>(R.id.et_name).setText("李雷")
        auth.findViewById<EditText>(R.id.et_id_number).setText("110105199003071239")
        auth.findViewById<View>(R.id.tv_next).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "认证成功！" }
        assertEquals(listOf(true, "李雷", "110105199003071239"), listOf(user.is_auth, user.id_name, user.id_number))
        assertTrue(UserBiz.isAuth)

        // After verifying, AuthenticationAct starts MainActivity; its mine screen then hides
        // tv_auth.
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_mine).performClick()
        idleUntil { main.findViewById<View>(R.id.tv_auth)?.visibility == View.GONE }
    }

    @Test
    fun aMalformedIdNumberIsRefused() {
        val user = me("13900000045")
        val auth = Robolectric.buildActivity(AuthenticationAct::class.java).setup().get()
        val next = auth.findViewById<View>(R.id.tv_next)
        // Tapping with both fields empty shows the empty-fields toast and sends nothing.
        next.performClick()
        assertEquals("姓名和身份证号不能为空", ShadowToast.getTextOfLatestToast())

        auth.findViewById<EditText>(R.id.et_name).setText("李雷")
        // This ID number differs from the accepted one only in its last character and is refused
        // as malformed, leaving is_auth false.
        auth.findViewById<EditText>(R.id.et_id_number).setText("110105199003071238")
        // Advances the looper clock a second so the second tap comes a second after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        next.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "格式校验错误！" }
        assertFalse(user.is_auth)
    }
}
