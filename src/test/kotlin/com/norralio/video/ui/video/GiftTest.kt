/*
 * Drives the gift, recharge and membership screens in Robolectric against the in-JVM backend that
 * AppTest starts, and checks both what the screens show and what the backend's wallet holds
 * afterwards. Each test logs in, builds MainActivity and reaches dialogs and activities by tapping
 * views, finding dialogs by type in a fragment manager and building each started activity with
 * next. Taps go through tap, and settle or idleUntil let the backend's answers run on the main
 * looper before anything is asserted.
 */
package com.norralio.video.ui.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.MemberCenterAct
import com.norralio.video.ui.user.act.MyGoldAct
import com.norralio.video.ui.user.dialog.GiftPayDia
import com.norralio.video.ui.user.dialog.PayDia
import com.norralio.video.ui.video.dia.GiftDia
import com.norralio.video.ui.video.dia.GiftNumDia
import com.norralio.video.ui.video.dia.GiftRechargeDia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration

/** Gifts on a video, recharge through the payment SDKs, membership. */
@RunWith(RobolectricTestRunner::class)
class GiftTest : AppTest() {

    /**
     * Fails with !! when no user has this phone, and getValue throws when the wallet has no
     * account for that user's id.
     */
    private fun account(phone: String) = backend.store.wallet.accounts.getValue(backend.store.userByPhone(phone)!!.id)

    private fun RecyclerView.clickItem(position: Int) {
        // The fixed 1080 by 1920 measure and layout make the list bind its view holders; with no
        // layout pass the holder lookup returns null and the !! fails.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Taps [view], past the 500 ms that setSingClick ignores a second tap within. */
    private fun tap(view: View) {
        // Only the shadow clock moves, so the guard sees a second pass between taps without the
        // test waiting in real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        settle()
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // The intent the activity last started is checked against type, then the same intent
        // builds the activity so its extras reach it; this fails if nothing was started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** The gift dialog over the feed, for video 101 of 13800000002, with 13800000001 logged in and payment password 123456. */
    private fun openGifts(): Pair<MainActivity, GiftDia> {
        loginAs("13800000001")
        // The password is written straight onto the backend's user record, so the pay dialog can
        // accept 123456 without a set-password screen.
        backend.store.userByPhone("13800000001")!!.pay_password = "123456"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(1000)
        val gifts = GiftDia.newInstance(ShortVideoBean().apply { id = "101" }).show(main) as GiftDia
        settle()
        return main to gifts
    }

    private fun pay(main: MainActivity, password: String) {
        // single throws unless exactly one pay dialog is open; text is typed into the first child
        // of the password view, and settle lets the request that follows answer.
        val pay = main.supportFragmentManager.fragments.filterIsInstance<GiftPayDia>().single()
        (pay.requireView().findViewById<ViewGroup>(R.id.vcv_pay_password).getChildAt(0) as EditText).setText(password)
        settle()
    }

    @Test
    fun aGiftPaidWithThePaymentPasswordMovesGoldToTheOwnersIngots() {
        val (main, gifts) = openGifts()
        val view = gifts.requireView()
        // Seeded state: balance 1288.50, today's allowance 5000.00 and the rose priced at 52.
        assertTrue(texts(view).containsAll(listOf("今日剩余5000.00", "1288.50", "玫瑰", "52")))
        view.findViewById<View>(R.id.tv_send).performClick()
        // With no gift chosen, send only toasts and opens no pay dialog.
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast())

        // Item 2 at 52 gold, times 10, gives the 520 charged; then 1288.50 − 520 = 768.50 and
        // 5000.00 − 520 = 4480.00. On the owner's side 520 less 30% is 364, and 500.00 + 364 =
        // 864.00.
        gifts.rv.clickItem(2)
        tap(view.findViewById(R.id.ll_num))
        val num = main.supportFragmentManager.fragments.filterIsInstance<GiftNumDia>().single()
        tap(num.requireView().findViewById(R.id.tv_10))
        assertEquals("10", view.findViewById<TextView>(R.id.tv_num).text.toString())
        tap(view.findViewById(R.id.tv_send))
        val payText = main.supportFragmentManager.fragments.filterIsInstance<GiftPayDia>().single().requireView().findViewById<TextView>(R.id.tv_gold_num)
        assertEquals("支付金币:520", payText.text.toString())
        pay(main, "123456")
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast())
        assertEquals("768.50", view.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertEquals("今日剩余4480.00", view.findViewById<TextView>(R.id.tv_today_gold).text.toString())
        // 520 ingots to the owner, less the 30% fee of the owner's rank.
        assertEquals(BigDecimal("864.00"), account("13800000002").ingots)

        // The gold details show the deduction in c_333.
        tap(view.findViewById(R.id.ll_recharge))
        // Row 0 of the gold details list is taken to be this gift's deduction.
        val row = next(main, MyGoldAct::class.java).findViewById<RecyclerView>(R.id.rv).getChildAt(0).findViewById<TextView>(R.id.tv_change_gold)
        assertEquals("-520.00", row.text.toString())
        assertEquals(main.getColor(R.color.c_333), row.currentTextColor)
    }

    @Test
    fun aWrongPaymentPasswordOrAGiftOverTheBalanceIsRefused() {
        val (main, gifts) = openGifts()
        val view = gifts.requireView()
        gifts.rv.clickItem(2)
        tap(view.findViewById(R.id.tv_send))
        pay(main, "654321")
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast())
        // A wrong password leaves the pay dialog open, so it must be dismissed before the next
        // try.
        assertTrue(main.supportFragmentManager.fragments.any { it is GiftPayDia })

        main.supportFragmentManager.fragments.filterIsInstance<GiftPayDia>().single().dismiss()
        settle()
        // Item 4 is used as a gift over the 1288.50 balance; both accounts keep their starting
        // amounts afterwards.
        gifts.rv.clickItem(4)
        tap(view.findViewById(R.id.tv_send))
        pay(main, "123456")
        assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast())
        assertEquals(BigDecimal("1288.50"), account("13800000001").gold)
        assertEquals(BigDecimal("500.00"), account("13800000002").ingots)
    }

    @Test
    fun aRechargeCreditsItsPackageOnlyOnceThePaymentIsConfirmed() {
        loginAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MyGoldAct.start(main)
        val gold = next(main, MyGoldAct::class.java)
        val recharge = GiftRechargeDia(gold, 0)
        recharge.showPopupWindow(null)
        settle()
        recharge.contentView.findViewById<RecyclerView>(R.id.rv).clickItem(0)
        val commit = recharge.contentView.findViewById<TextView>(R.id.tv_commit)
        assertEquals("确认支付6.00元", commit.text.toString())
        tap(commit)
        val pay = gold.supportFragmentManager.fragments.filterIsInstance<PayDia>().single().requireView()

        // No WeChat app is registered with the shadow package manager, so the payment stops at a
        // toast before any order is made.
        tap(pay.findViewById(R.id.ll_pay_wx))
        tap(pay.findViewById(R.id.tv_ok))
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.store.wallet.orders.isEmpty())

        // An Alipay app is there; the SDK's cashier leaves the order unpaid.
        val alipay = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        // A resolver for the alipays scheme makes Alipay look installed, so the flow goes on and
        // creates an order.
        shadowOf(gold.packageManager).addResolveInfoForIntent(alipay, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "AlipayLauncher" }
        })
        tap(pay.findViewById(R.id.ll_pay_zfb))
        tap(pay.findViewById(R.id.tv_ok))
        // The Alipay result arrives off the main thread, so the main looper is polled for up to 30
        // seconds until the failure toast shows.
        idleUntil(30_000) { ShadowToast.getTextOfLatestToast() == "支付失败" }
        val order = backend.store.wallet.orders.single()
        assertFalse(order.paid)
        assertEquals(BigDecimal("1288.50"), account("13800000001").gold)

        // Alipay's confirmation reaches the server.
        backend.store.wallet.confirmOrder(order.no, backend.now())
        // The order is confirmed only on the backend, so MyGoldAct is opened afresh to load the
        // credited balance and its detail row.
        MyGoldAct.start(main)
        val after = next(main, MyGoldAct::class.java)
        assertEquals("1248.50 + 100.00", after.findViewById<TextView>(R.id.tv_gold).text.toString())
        assertTrue(texts(after.findViewById(R.id.rv)).containsAll(listOf("充值60钻石", "+60.00")))
    }

    @Test
    fun membershipStartsOnlyWhenItsOrderIsPaid() {
        loginAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MemberCenterAct.start(main)
        val center = next(main, MemberCenterAct::class.java)
        tap(center.findViewById(R.id.tv_member_btn))
        // The member pay dialog is matched by its simple class name instead of by type.
        val dia = center.supportFragmentManager.fragments.single { it.javaClass.simpleName == "MemberPayDia" }.requireView()
        tap(dia.findViewById(R.id.ll_wechat))
        tap(dia.findViewById(R.id.tv_pay))
        // The success toast shows while the order is still unpaid; member_until stays 0 until
        // confirmOrder marks the order paid.
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast())
        val order = backend.store.wallet.orders.single()
        assertEquals("wxpay", order.pay_type)
        assertEquals(0L, account("13800000001").member_until)

        backend.store.wallet.confirmOrder(order.no, backend.now())
        assertTrue(account("13800000001").member_until > backend.now())
    }
}
