/*
 * Follows the app from WelcomeAct into MainActivity. On a first launch, WelcomeAct shows one
 * consent dialog; agreeing clears AppBiz.isFirstAgreement, starts MainActivity and finishes the
 * welcome screen. MainActivity then opens on the video tab, and a later WelcomeAct goes straight
 * to MainActivity. The second test shows that tapping the mine tab while logged out starts
 * PhoneLoginAct and leaves the home tab selected.
 */
package com.norralio.video.ui.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.biz.AppBiz
import com.norralio.video.ui.user.act.PhoneLoginAct
import com.norralio.video.ui.video.fra.HomeFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun firstLaunchAsksConsentThenLaterLaunchesGoStraightToTheMainScreen() {
        val welcome = Robolectric.buildActivity(WelcomeAct::class.java).setup().get()
        settle()
        // single() also asserts the consent dialog is the only dialog on the first launch.
        val dialog = welcome.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val dialogView = dialog.requireView()
        assertTrue(texts(dialogView).contains("用户协议和隐私政策"))
        dialogView.findViewById<TextView>(R.id.tv_right).performClick()
        settle()
        assertFalse(AppBiz.isFirstAgreement)
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        // Builds MainActivity from the intent WelcomeAct started, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        assertTrue(main.findViewById<View>(R.id.ll_video).isSelected)
        assertEquals(0, HomeFra.currentPosition)

        // The agreement stored above holds within this test, so this launch starts MainActivity
        // during setup with no dialog and no settle.
        val second = Robolectric.buildActivity(WelcomeAct::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappingMineWhileLoggedOutOpensTheLoginNotMineFra() {
        // With this property cleared, the login screen that the mine tab opens is PhoneLoginAct.
        System.clearProperty("shanyan.phone")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        assertEquals(PhoneLoginAct::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The mine tab is not selected and the home position stays 0, so MineFra was never shown.
        assertFalse(main.findViewById<View>(R.id.ll_mine).isSelected)
        assertEquals(0, HomeFra.currentPosition)
    }
}
