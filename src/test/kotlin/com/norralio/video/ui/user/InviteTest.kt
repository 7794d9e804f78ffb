/*
 * Robolectric tests of the invite features: the invite poster's QR code, binding an inviter by
 * their code through a shop-confirmation screen, and binding a recommender by ID or phone. Each
 * test logs in a seeded phone number with loginAs from AppTest and drives the activity's views. It
 * then checks toasts, started intents and the parent_id the backend store holds for the logged-in
 * user. The parent_id assertions expect the seeded users 13800000002 and 13800000003 to have ids 2
 * and 3.
 */
package com.norralio.video.ui.user

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.ChangeInvitationShopActivity
import com.norralio.video.ui.user.act.InvitationShopActivity
import com.norralio.video.ui.user.act.InviteAct
import com.norralio.video.ui.user.act.RelationshipBindingAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InviteTest : AppTest() {

    @Test
    fun theInvitePosterShowsAQrCodeOfMyInviteUrl() {
        loginAs("13800000002")
        val act = Robolectric.buildActivity(InviteAct::class.java).setup().get()
        val qr = act.findViewById<ImageView>(R.id.iv_qrcode)
        // The test waits until the ImageView holds a BitmapDrawable, because the cast on the next
        // line and the pixel read depend on it.
        idleUntil { qr.drawable is BitmapDrawable }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of one bitmap width, which is the
        // ARGB layout RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The bare code, not a photo of it: zxing's photo detector misses some crisp codes.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The expected text is the backend base URL followed directly by "h5/invite?code=" and the
        // user's tbb_code. No separator is added, so backend.url must end in a slash.
        assertEquals(backend.url + "h5/invite?code=" + backend.store.userByPhone("13800000002")!!.tbb_code, text)
    }

    @Test
    fun anInviterIsBoundByTheirCode() {
        loginAs("13800000009")
        val change = Robolectric.buildActivity(ChangeInvitationShopActivity::class.java).setup().get()
        change.findViewById<EditText>(R.id.phoneLogin_phoneEt).setText(backend.store.userByPhone("13800000002")!!.tbb_code)
        change.findViewById<View>(R.id.btn_invitation).performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line can still take it and pass its extras to InvitationShopActivity.
        idleUntil { shadowOf(change).peekNextStartedActivity() != null }
        val shop = Robolectric.buildActivity(InvitationShopActivity::class.java, shadowOf(change).nextStartedActivity).setup().get()
        // The phone is shown masked: 13800000002 keeps its first three and last four digits and
        // becomes 138****0002. The shop name shows a placeholder because the inviter has none.
        assertTrue(texts(shop.window.decorView).containsAll(listOf("手机号码：138****0002", "店铺名称：暂未填写")))
        shop.findViewById<View>(R.id.tv_invitation).performClick()
        idleUntil { shop.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // The binding stores the inviter's user id, 2, as the parent_id, not the code that was
        // typed.
        assertEquals(2, backend.store.userByPhone("13800000009")!!.parent_id)
    }

    @Test
    fun aRecommenderIsBoundOnceAndNeverOneself() {
        loginAs("13800000009")
        val act = Robolectric.buildActivity(RelationshipBindingAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), RelationshipBindingAct::class.java)).setup().get()
        val field = act.findViewById<EditText>(R.id.et_id)
        val bind = act.findViewById<View>(R.id.tv_binding)
        // Advancing the shadow clock one second before each click keeps every click at least a
        // second after the previous one in SystemClock time.
        fun tryBind(id: String) {
            field.setText(id)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            bind.performClick()
            settle()
        }
        tryBind("")
        assertEquals("推荐人ID/手机号不能为空", ShadowToast.getTextOfLatestToast())
        // Binding to one's own phone is refused with the same error toast as any other failed
        // bind.
        tryBind("13800000009")
        assertEquals("绑定上下级异常", ShadowToast.getTextOfLatestToast())

        tryBind("13800000003")
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        // A second bind, here by user id, is refused, and the parent_id stays 3 from the first
        // successful bind.
        tryBind("2")
        assertEquals("绑定上下级异常", ShadowToast.getTextOfLatestToast())
        assertEquals(3, backend.store.userByPhone("13800000009")!!.parent_id)
    }
}
