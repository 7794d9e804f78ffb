package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.util.UUID

class Gift(val id: String, val name: String, val golds: Int, val sort: Int)

class Package(val id: String, val diamond: Int, val money: String)

/** A payment order: a recharge package's gold, or [months] of membership. Unpaid until confirmed. */
class Order(val no: String, val user_id: Int, val pay_type: String, val money: String, val gold: BigDecimal, val months: Int) {
    var paid = false
}

/** Gifts on videos, recharge packages and orders, membership: P1–P5 of endpoints.md. */
fun Backend.payRoutes() {
    val wallet = store.wallet
    val gifts = listOf(Gift("1", "小心心", 1, 1), Gift("2", "棒棒糖", 10, 2), Gift("3", "玫瑰", 52, 3), Gift("4", "跑车", 520, 4),
        Gift("5", "火箭", 1314, 5))
    val packages = listOf(Package("1", 60, "6.00"), Package("2", 300, "30.00"), Package("3", 980, "98.00"),
        Package("4", 2980, "298.00"), Package("5", 5180, "518.00"), Package("6", 9980, "998.00"))

    fun Call.account(u: User = user) = wallet.account(u, now())

    /** Gold the user may still give away today (config gift_daily_limit). */
    fun Call.surplusLimit(a: Account): BigDecimal {
        val today = store.today()
        val given = a.goldLog.filter { it.type == "gift" && localDay(it.created_at).toString() == today }.sumOf { it.change.negate() }
        return (BigDecimal(store.config["gift_daily_limit"] ?: "0") - given).max(BigDecimal.ZERO)
    }

    fun sign(vararg parts: String): String =
        MessageDigest.getInstance("MD5").digest(parts.joinToString("&").toByteArray()).joinToString("") { "%02X".format(it) }

    route("giftList") {
        val a = account()
        mapOf("list" to gifts.map {
            mapOf("id" to it.id, "name" to it.name, "cover" to "", "golds" to it.golds.toString(),
                "money" to BigDecimal(it.golds).divide(BigDecimal(10)).money(), "sort" to it.sort.toString(), "is_show" to "1")
        }, "surplus_limit" to surplusLimit(a).money(), "available_gold" to a.gold.money())
    }

    route("sendGift") {
        if (user.pay_password.isEmpty()) throw ApiError(1002, "请先设置支付密码")
        if (param("password") != user.pay_password) throw ApiError(1002, "支付密码错误")
        val gift = gifts.find { it.id == param("gift_id") } ?: throw ApiError(1002, "礼物不存在")
        val num = param("num").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(1002, "礼物数量不正确")
        val video = store.videos.find { it.id == param("video_id") } ?: throw ApiError(1002, "视频不存在")
        val owner = store.users.first { it.id == video.user_id }
        val a = account()
        val total = BigDecimal(gift.golds * num)
        if (total > a.gold) throw ApiError(1002, "金币余额不足")
        if (total > surplusLimit(a)) throw ApiError(1002, "超出今日送礼额度，今日剩余${surplusLimit(a).money()}")
        wallet.changeGold(a, total.negate(), "赠送${gift.name}x$num", now())
        a.goldLog.last().type = "gift"
        // One gold gives the video's owner one ingot, less the fee of the owner's rank.
        val o = account(owner)
        val rank = Wallet.rank(o)
        val fee = (total * BigDecimal(rank.chargePer)).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
        o.ingots += total - fee
        o.salary += total
        wallet.add(o.ingotLog, total - fee, o.ingots, "收到${user.nickname}的${gift.name}x$num", now(), "3").apply {
            rank_name = rank.title
            handling_fee = fee
            handling_rate = BigDecimal(rank.chargePer)
        }
        owner.rank_name = Wallet.rank(o).title
        store.messages.add(owner.id, Messages.SYSTEM, now(), user.id, video.id,
            content = "${user.nickname}送给你${gift.name}x$num", title = "收到礼物")
        null
    }

    route("getGiftAmountList") {
        mapOf("list" to packages.map { mapOf("id" to it.id, "diamond" to it.diamond.toString(), "money" to it.money) },
            "link" to mapOf("one" to backend.url + "h5/agreement/recharge", "two" to backend.url + "h5/agreement/service"))
    }

    // The order for the payment SDK: WeChat's Prepay as a JSON string, or Alipay's order string.
    route("payGiftAmount") {
        val pack = packages.find { it.id == param("id") } ?: throw ApiError(1002, "请选择充值金额")
        val payType = param("pay_type")
        if (payType != "wxpay" && payType != "alipay") throw ApiError(1002, "不支持的支付方式")
        account()
        val order = Order(UUID.randomUUID().toString().replace("-", ""), user.id, payType, pack.money, BigDecimal(pack.diamond), 0)
        wallet.orders += order
        val time = (now() / 1000).toString()
        // WeChat Pay's app payment checks a sign made as an uppercase MD5 over the sorted
        // key=value pairs joined by '&', with the merchant API key appended. This stub hashes only
        // the bare values, in a fixed order and with no key, so a real WeChat SDK would not accept
        // the sign.
        if (payType == "wxpay") {
            val nonce = order.no.take(16)
            gson.toJson(mapOf("appid" to "WX_APP_ID_PLACEHOLDER", "partnerid" to "1900000109", "prepayid" to order.no,
                "package" to "Sign=WXPay", "noncestr" to nonce, "timestamp" to time,
                "sign" to sign("WX_APP_ID_PLACEHOLDER", "1900000109", order.no, nonce, time)))
        } else {
            // An Alipay app-pay order string carries a sign_type and an RSA2 (SHA256withRSA)
            // signature over its sorted parameters. This stub sends no sign_type and signs with an
            // MD5 of only the order number, amount and time.
            val content = gson.toJson(mapOf("out_trade_no" to order.no, "total_amount" to pack.money, "subject" to "${pack.diamond}钻石",
                "product_code" to "QUICK_MSECURITY_PAY"))
            "app_id=2021000000000000&biz_content=$content&charset=utf-8&method=alipay.trade.app.pay&timestamp=$time&version=1.0" +
                "&sign=" + sign(order.no, pack.money, time)
        }
    }

    // One month of membership for [money]; "1" Alipay, "2" WeChat. Membership starts when the order is paid.
    route("openMember") {
        val payType = when (param("pay_type")) {
            "1" -> "alipay"
            "2" -> "wxpay"
            else -> throw ApiError(1002, "不支持的支付方式")
        }
        account()
        val order = Order(UUID.randomUUID().toString().replace("-", ""), user.id, payType, param("money"), BigDecimal.ZERO, 1)
        wallet.orders += order
        mapOf("order_no" to order.no, "money" to order.money)
    }
}
