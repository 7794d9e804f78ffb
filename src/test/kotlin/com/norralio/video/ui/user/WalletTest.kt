/*
 * Robolectric tests drive the garden screen, gift income, ingot withdrawal and the team list
 * against the backend's wallet store. Each test seeds the store directly with accounts, logs,
 * config or users, opens screens by real taps, and checks that labels, lists and store state
 * agree. The garden is reached through a row of the debug dialog's list. Later screens are built
 * by next() from the intent the previous screen started, which also asserts the target class.
 */
package com.norralio.video.ui.user

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.ui.main.DebugDia
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.MyGiftAct
import com.norralio.video.ui.user.act.MyGoldAct
import com.norralio.video.ui.user.act.MyLivenessAct
import com.norralio.video.ui.user.act.NorralioGardenAct
import com.norralio.video.ui.user.act.TeamManageAct
import com.norralio.video.ui.user.act.WithdrawAct
import com.norralio.video.ui.user.act.WithdrawDetailAct
import com.norralio.video.ui.user.act.WithdrawRecordAct
import com.norralio.video.ui.user.fra.GiftListFra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** The garden, gift income and withdrawal, and the team, against the backend's wallet. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : AppTest() {

    /**
     * Finds the wallet account keyed by the user's id. The !! fails if no user has this phone, and
     * getValue throws if that user has no account.
     */
    private fun account(phone: String) = backend.store.wallet.accounts.getValue(backend.store.userByPhone(phone)!!.id)

    private fun RecyclerView.clickItem(position: Int) {
        // A RecyclerView creates view holders only after measure and layout, so the list is laid
        // out at 1080x1920 first; otherwise findViewHolderForAdapterPosition would return null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun openGarden(): NorralioGardenAct {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val debug = DebugDia().show(main)
        settle()
        // Row 6 of the debug list starts the garden; the intent it started is used to build
        // NorralioGardenAct.
        debug.requireView().findViewById<RecyclerView>(R.id.rv).clickItem(6)
        val garden = Robolectric.buildActivity(NorralioGardenAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settle()
        return garden
    }

    @Test
    fun theGardenShowsTheAccountsGoldAndLiveness() {
        val me = loginAs("13800000001")
        // Today is recorded as an active day for this user before the garden opens.
        backend.store.activeDays += me.user_id.toInt() to backend.store.today()
        val garden = openGarden()
        // Gold and liveness each show as a first amount and a second amount joined by "+".
        assertEquals("1188.50+100.00", garden.findViewById<TextView>(R.id.tv_gold).text.toString())
        assertEquals("10+0", garden.findViewById<TextView>(R.id.tv_liveness).text.toString())
        assertEquals("2000.00", garden.findViewById<TextView>(R.id.tv_ingot).text.toString())
        assertEquals("36.80", garden.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertEquals(View.VISIBLE, garden.findViewById<View>(R.id.ll_income).visibility)
    }

    @Test
    fun theWalletPagesShowWhenTheServerIsDown() {
        loginAs("13800000001")
        backend.stop()
        for (type in listOf(NorralioGardenAct::class.java, MyGoldAct::class.java, MyLivenessAct::class.java)) {
            val act = Robolectric.buildActivity(type).setup().get()
            // With the server stopped, each of the three pages must still come to show its refresh
            // layout.
            idleUntil { act.findViewById<View>(R.id.srl).isShown }
        }
    }

    @Test
    fun goldAndLivenessRecordsComeTenToAPageAndARefreshRecoloursTheRows() {
        loginAs("13800000001")
        val a = account("13800000001")
        // Three gold deductions of 5.00 and three liveness gains of one each are added before the
        // pages open.
        repeat(3) {
            backend.store.wallet.changeGold(a, BigDecimal("-5.00"), "赠送礼物", backend.now())
            backend.store.wallet.add(a.livenessLog, BigDecimal.ONE, BigDecimal.ZERO, "铭文", backend.now(), "1")
        }
        val gold = Robolectric.buildActivity(MyGoldAct::class.java).setup().get()
        val liveness = Robolectric.buildActivity(MyLivenessAct::class.java).setup().get()
        settle()
        // The gold page shows as many rows as the account's gold log holds, and the liveness page
        // shows exactly the three entries added.
        assertEquals(a.goldLog.size, gold.adapter.data.size)
        assertEquals(3, liveness.adapter.data.size)

        // A pull down refreshes; the newest row, a gain, takes the place of a deduction's.
        backend.store.wallet.changeGold(a, BigDecimal("5.00"), "观看视频", backend.now())
        // Down at y=100, a move to 600 and an up make a 500-pixel pull-down on the refresh layout.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            gold.findViewById<View>(R.id.srl).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
        idleUntil { gold.adapter.data.size == a.goldLog.size }
        // Extra frames after the data arrives let the visible rows rebind, so position 0 shows the
        // new gain.
        settle(50)
        val gain = gold.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_change_gold)
        assertEquals("+5.00", gain.text.toString())
        // A gain is drawn in mainColor. The row at position 0 showed a deduction before the
        // refresh and must take this colour rather than keep the old one.
        assertEquals(gold.getColor(R.color.mainColor), gain.currentTextColor)
    }

    @Test
    fun withdrawalClosedHidesTheIncomeEntry() {
        loginAs("13800000001")
        // Setting is_open_withdraw to "0" in the backend config hides the income entry on the
        // garden.
        backend.store.config["is_open_withdraw"] = "0"
        assertEquals(View.GONE, openGarden().findViewById<View>(R.id.ll_income).visibility)
    }

    /** The screen [from] started last, created. */
    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each call to next()
        // moves on to the next screen started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    private fun openWithdraw(): Pair<MyGiftAct, WithdrawAct> {
        val garden = openGarden()
        garden.findViewById<View>(R.id.tv_content_income).performClick()
        val gift = next(garden, MyGiftAct::class.java)
        gift.findViewById<View>(R.id.tv_withdraw_to_balance).performClick()
        settle()
        return gift to next(gift, WithdrawAct::class.java)
    }

    @Test
    fun withdrawWithinTheLimitLowersTheIngotsAndMakesARecord() {
        loginAs("13800000001")
        // Seeds 2000.00 ingots with one income record, so the withdraw screen starts from a known
        // balance.
        backend.store.wallet.add(account("13800000001").ingotLog, BigDecimal("35.00"), BigDecimal("2000.00"), "收到山野行者的玫瑰x1", backend.now(), "3")
        val (gift, withdraw) = openWithdraw()
        assertEquals("当前剩余2000.00元宝", withdraw.findViewById<TextView>(R.id.tv_remain_ingot).text.toString())
        withdraw.findViewById<EditText>(R.id.et_jinbao).setText("50")
        // Fifty 金宝 cost 500.00 元宝, ten to one, and 2000.00 − 500.00 leaves 1500.00.
        assertEquals("消耗500.00元宝，剩余1500.00元宝", withdraw.findViewById<TextView>(R.id.tv_remain_ingot).text.toString())
        withdraw.findViewById<View>(R.id.ll_withdraw).performClick()
        settle()
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast())
        val detail = next(withdraw, WithdrawDetailAct::class.java)
        assertEquals("50金宝", detail.findViewById<TextView>(R.id.tv_money).text.toString())
        settle()
        // Once the withdrawal finishes, the gift screen behind it shows the new balance.
        assertEquals("1500.00元宝", gift.findViewById<TextView>(R.id.tv_ingot).text.toString())
        // The refreshed lists 全部 and 收入 hold each record once.
        val (all, income) = gift.supportFragmentManager.fragments.filterIsInstance<GiftListFra>().map { f -> f.adapter.data.map { it.remark } }
        assertEquals(listOf("元宝兑换50金宝", "收到山野行者的玫瑰x1"), all)
        assertEquals(listOf("收到山野行者的玫瑰x1"), income)

        WithdrawRecordAct.start(detail)
        val record = next(detail, WithdrawRecordAct::class.java)
        // The record shows the amount, a fee, a rank and a rate: 25% of 50.00 is the 12.50 listed.
        assertTrue(texts(record.findViewById(R.id.rv)).containsAll(listOf("提现礼物至余额", "¥50.00", "¥12.50", "七品知县", "25%")))
    }

    @Test
    fun anAmountOverTheMaximumDisablesWithdrawingAndARefusedOneLeavesTheBalance() {
        loginAs("13800000001")
        val withdraw = openWithdraw().second
        val button = withdraw.findViewById<View>(R.id.ll_withdraw)
        val input = withdraw.findViewById<EditText>(R.id.et_jinbao)
        // 201 is over the limit: at ten ingots per unit, the 2000.00 shown allow at most 200,
        // which tv_max fills in below.
        input.setText("201")
        assertEquals("您输入的金额超过账户最大限制，请重新输入", withdraw.findViewById<TextView>(R.id.tv_remain_ingot).text.toString())
        assertFalse(button.isEnabled)
        withdraw.findViewById<View>(R.id.tv_max).performClick()
        assertEquals("200", input.text.toString())
        assertTrue(button.isEnabled)

        // The server has less than the screen was given: it refuses and keeps the ingots.
        account("13800000001").ingots = BigDecimal("100.00")
        button.performClick()
        settle()
        assertEquals("元宝不足，最多可兑换10金宝", ShadowToast.getTextOfLatestToast())
        // The loading dialog must be removed after a refusal too, not only after a success.
        assertFalse(withdraw.loadingDia.isAdded)
        assertEquals(BigDecimal("100.00"), account("13800000001").ingots)
        assertTrue(account("13800000001").withdrawals.isEmpty())
        assertEquals(null, shadowOf(withdraw).nextStartedActivity)
    }

    @Test
    fun theTeamListFiltersToVerifiedMembers() {
        val me = loginAs("13800000002")
        // Three members are put under this user, two of them verified.
        listOf("13900000011" to true, "13900000012" to false, "13900000013" to true).forEach { (phone, auth) ->
            backend.store.newUser(phone).apply {
                parent_id = me.user_id.toInt()
                is_auth = auth
            }
        }
        val garden = openGarden()
        garden.findViewById<View>(R.id.tv_my_team).performClick()
        val team = next(garden, TeamManageAct::class.java)
        assertEquals(3, team.adapter.data.size)
        team.titleBar!!.tv_right.performClick()
        settle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The level row at index 2 is picked and confirmed, and the result below shows that it
        // keeps only the verified members.
        popup.findViewById<RecyclerView>(R.id.rv_level).clickItem(2)
        popup.findViewById<View>(R.id.tv_ok).performClick()
        settle()
        // The names are sorted before comparing, so the order the list comes back in does not
        // matter.
        assertEquals(listOf("有播用户0011", "有播用户0013"), team.adapter.data.map { it.nick_name }.sorted())
    }
}
