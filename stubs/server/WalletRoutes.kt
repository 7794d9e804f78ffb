package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** One change of gold, liveness or ingots (times in epoch seconds, amounts signed). */
class Entry {
    var id = 0
    var change = BigDecimal.ZERO
    var balance = BigDecimal.ZERO
    var remark = ""
    var created_at = 0L
    /** Ingots: 3 gift received, 4 exchanged for 金宝, 5 cash. Liveness: 1 inscription, 2 added. */
    var type = ""
    var img = ""
    var rank_name = ""
    var handling_fee = BigDecimal.ZERO
    var handling_rate = BigDecimal.ZERO
    var arrival_time = 0L
    /** Liveness that counts as extra rather than base. */
    var extra = false
}

/** A cash transfer to the user's own account. */
class Transfer {
    var id = 0
    var withdraw_no = ""
    var cash = BigDecimal.ZERO
    var memo = ""
    var transfer_type = "1"
    var transfer_status = "0"
    var transfer_remark = ""
    var transfer_result = ""
    var created_at = 0L
}

class Dividend {
    var day = ""
    var total = BigDecimal.ZERO
}

/** A user's wallet: balances and their ledgers, star level and rank salary. */
class Account {
    var user_id = 0
    var gold = BigDecimal.ZERO
    var frozen_gold = BigDecimal.ZERO
    var ingots = BigDecimal.ZERO
    /** Cash, in yuan. */
    var balance = BigDecimal.ZERO
    /** Team star level: 0 none, 1 学士, 2 尚书, 3 太师, 4 丞相. */
    var star_id = 0
    /** 俸禄: the ingots ever received from gifts, which set the rank. */
    var salary = BigDecimal.ZERO
    /** Epoch ms when the account joined, for the team list. */
    var joined_at = 0L
    /** Epoch ms until which the user is a member. */
    var member_until = 0L
    val goldLog = ArrayList<Entry>()
    val livenessLog = ArrayList<Entry>()
    val ingotLog = ArrayList<Entry>()
    /** Ingots exchanged for 金宝: change is the 金宝, handling_fee and rank at that time. */
    val withdrawals = ArrayList<Entry>()
    val transfers = ArrayList<Transfer>()
    val dividends = ArrayList<Dividend>()
}

class Rank(val id: Int, val title: String, val salary: Int, val chargePer: Int)

/** Gold, liveness, ingots and payment orders of every user; the seed's accounts first. */
class Wallet {
    val accounts = HashMap<Int, Account>()
    val orders = ArrayList<Order>()
    private var lastId = 0

    fun account(user: User, now: Long): Account =
        accounts.getOrPut(user.id) { Account().apply { user_id = user.id } }.apply { if (joined_at == 0L) joined_at = now }

    fun add(log: MutableList<Entry>, change: BigDecimal, balance: BigDecimal, remark: String, now: Long, type: String = ""): Entry =
        Entry().apply {
            id = ++lastId
            this.change = change
            this.balance = balance
            this.remark = remark
            this.type = type
            created_at = now / 1000
            log += this
        }

    fun changeGold(account: Account, change: BigDecimal, remark: String, now: Long) {
        account.gold += change
        add(account.goldLog, change, account.gold, remark, now)
    }

    /** The order [no] is paid: its package's gold, or its membership, goes to its user. Called by the payment's confirmation only. */
    fun confirmOrder(no: String, now: Long) {
        val order = orders.find { it.no == no && !it.paid } ?: throw ApiError(1002, "订单不存在或已支付")
        order.paid = true
        val account = accounts.getValue(order.user_id)
        if (order.months > 0) {
            account.member_until = maxOf(account.member_until, now) + order.months * 30L * 24 * 3600 * 1000
        } else {
            changeGold(account, order.gold, "充值${order.gold.toPlainString()}钻石", now)
        }
    }

    companion object {
        val RANKS = listOf(Rank(1, "九品县丞", 0, 30), Rank(2, "七品知县", 1000, 25), Rank(3, "五品知府", 5000, 20),
            Rank(4, "三品巡抚", 20000, 15), Rank(5, "一品太师", 100000, 10))
        val STARS = listOf("学士", "尚书", "太师", "丞相")
        /** Ingots per 金宝. */
        val CAMPBELL_RATE = BigDecimal(10)

        fun rank(account: Account): Rank = RANKS.last { account.salary >= BigDecimal(it.salary) }
    }
}

/** The local day of [seconds] since the epoch, as Store.today() counts days. */
fun localDay(seconds: Long): LocalDate = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate()

fun BigDecimal.money(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

fun BigDecimal.signed(): String = (if (signum() > 0) "+" else "") + money()

/** Gold, liveness, gift income, withdrawal and team. */
fun Backend.walletRoutes() {
    val wallet = store.wallet
    val zone = ZoneId.systemDefault()

    fun Call.account(u: User = user) = wallet.account(u, now())

    fun Call.page(): Pair<Int, Int> =
        (opt("page").toIntOrNull() ?: 1).coerceAtLeast(1) to (opt("page_size").toIntOrNull() ?: 10).coerceAtLeast(1)

    fun <T> List<T>.page(p: Pair<Int, Int>): List<T> = drop((p.first - 1) * p.second).take(p.second)

    /** A Laravel-style paginator over [all], newest first. */
    fun Call.paginator(all: List<Any>): Map<String, Any?> {
        val (page, size) = page()
        val last = maxOf(1, (all.size + size - 1) / size)
        val rows = all.page(page to size)
        val path = backend.url + "api/"
        // Laravel's own paginator gives current_page, last_page, per_page and total as integers,
        // and gives null for from and to on an empty page and for a missing next or previous page
        // URL. This one gives strings, with empty strings in those null cases. Its path is always
        // the API root, where Laravel uses the URL of the current request.
        return mapOf("current_page" to page.toString(), "last_page" to last.toString(), "per_page" to size.toString(),
            "total" to all.size.toString(), "from" to if (rows.isEmpty()) "" else ((page - 1) * size + 1).toString(),
            "to" to if (rows.isEmpty()) "" else ((page - 1) * size + rows.size).toString(), "path" to path,
            "first_page_url" to "$path?page=1", "last_page_url" to "$path?page=$last",
            "next_page_url" to if (page < last) "$path?page=${page + 1}" else "",
            "prev_page_url" to if (page > 1) "$path?page=${page - 1}" else "", "data" to rows)
    }

    /** Each active day adds 10 base liveness, not sent to the team until the day is over. */
    fun Call.liveness(u: User): List<Entry> {
        val days = store.activeDays.filter { it.first == u.id }.map { LocalDate.parse(it.second) }
        val daily = days.map { d ->
            Entry().apply {
                type = "2"
                change = BigDecimal(10)
                remark = "每日活跃"
                created_at = d.atStartOfDay(zone).toEpochSecond()
            }
        }
        return (account(u).livenessLog + daily).sortedByDescending { it.created_at }
    }

    fun Call.baseLiveness(u: User) = liveness(u).filter { !it.extra }.sumOf { it.change }

    fun Call.extraLiveness(u: User) = liveness(u).filter { it.extra }.sumOf { it.change }

    fun Call.personalLiveness(u: User) = baseLiveness(u) + extraLiveness(u)

    fun invitees(u: User) = store.users.filter { it.parent_id == u.id }

    fun team(u: User): List<User> = invitees(u).flatMap { listOf(it) + team(it) }

    fun Call.teamLiveness(u: User) = team(u).sumOf { personalLiveness(it) }

    /** The balance as shown: up to 100 is the guaranteed part, the rest is over it. */
    fun goldParts(a: Account): Pair<String, String> {
        val less = a.gold.min(BigDecimal(100)).max(BigDecimal.ZERO)
        return (a.gold - less).money() to less.money()
    }

    fun Call.todayGold(a: Account) =
        a.goldLog.filter { it.change.signum() > 0 && localDay(it.created_at) == LocalDate.parse(store.today()) }.sumOf { it.change }

    route("getAccountInfo") {
        val a = account()
        val (over, less) = goldParts(a)
        mapOf("over_hundred_gold" to over, "less_hundred_gold" to less, "gold" to a.gold.money(), "today_gold" to todayGold(a).money(),
            "base_liveness" to baseLiveness(user).toPlainString(), "extra_liveness" to extraLiveness(user).toPlainString(),
            "ingot" to a.ingots.money(), "balance" to a.balance.money())
    }

    route("getConfig") {
        val key = param("key")
        mapOf(key to (store.config[key] ?: ""))
    }

    route("getGoldDetail") {
        val a = account()
        val (over, less) = goldParts(a)
        val month = LocalDate.parse(store.today()).withDayOfMonth(1)
        val earned = a.goldLog.filter { it.change.signum() > 0 }
        mapOf("over_hundred_gold" to over, "less_hundred_gold" to less, "today_gold" to todayGold(a).money(),
            "frozen_gold" to a.frozen_gold.money(), "gold" to a.gold.money(),
            "month_gold" to earned.filter { !localDay(it.created_at).isBefore(month) }.sumOf { it.change }.money(),
            "total_gold" to earned.sumOf { it.change }.money())
    }

    route("getGoldList") {
        paginator(account().goldLog.reversed().map {
            mapOf("remark" to it.remark, "created_at" to it.created_at.toString(), "change_gold" to it.change.signed(),
                "user_id" to user.id.toString(), "old_gold" to (it.balance - it.change).money(), "new_gold" to it.balance.money(),
                "status" to "1", "type" to it.type, "inscription_id" to "", "user_inscription_id" to "", "liveness_type" to "",
                "updated_at" to it.created_at.toString())
        })
    }

    route("getLivenessDetail") {
        mapOf("base_liveness" to baseLiveness(user).toPlainString(), "extra_liveness" to extraLiveness(user).toPlainString())
    }

    route("getLivenessList") {
        val today = LocalDate.parse(store.today())
        paginator(liveness(user).map {
            mapOf("id" to it.id.toString(), "user_id" to user.id.toString(), "type" to it.type, "remark" to it.remark,
                "created_at" to it.created_at.toString(), "change_liveness" to it.change.signed().removeSuffix(".00"),
                "status" to if (localDay(it.created_at).isBefore(today)) "1" else "0", "liveness_type" to if (it.extra) "2" else "1",
                "old_liveness" to "", "new_liveness" to "", "updated_at" to it.created_at.toString())
        })
    }

    route("getUserRank") {
        val a = account()
        val rank = Wallet.rank(a)
        val next = Wallet.RANKS.getOrNull(Wallet.RANKS.indexOf(rank) + 1) ?: rank
        mapOf("title" to rank.title, "cover_img" to "", "charge_per" to rank.chargePer.toString(), "salary" to a.salary.money(),
            "next_level_name" to next.title, "next_level_salary" to next.salary.toString(),
            "next_level_surplus_salary" to (BigDecimal(next.salary) - a.salary).max(BigDecimal.ZERO).money(),
            "campbell_rate" to Wallet.CAMPBELL_RATE.toPlainString(), "ingots" to a.ingots.money())
    }

    route("ingotRecord") {
        val rows = account().ingotLog.reversed().filter {
            when (opt("type")) {
                "1" -> it.change.signum() > 0
                "2" -> it.change.signum() < 0
                else -> true
            }
        }
        val nowS = now() / 1000
        rows.page(page()).map {
            mapOf("record_id" to it.id.toString(), "user_id" to user.id.toString(), "type" to it.type, "remark" to it.remark,
                "change_ingot" to it.change.money(), "rank_name" to it.rank_name, "handling_fee" to it.handling_fee.money(),
                "handling_rate" to it.handling_rate.toPlainString(), "img" to it.img,
                "status" to if (it.type == "4" && it.arrival_time > nowS) "0" else "1",
                "created_at" to it.created_at, "arrival_time" to it.arrival_time)
        }
    }

    // Whether the user may exchange ingots at the exchange (文交所): 0 once verified.
    route("isRegest") { mapOf("IR" to if (user.is_auth) 0 else 1) }

    route("withdrawToExchange") {
        val jinbao = param("jinbao").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(1002, "请输入正确的金宝数量")
        if (store.config["is_open_withdraw"] == "0") throw ApiError(1002, "提现暂未开放")
        val a = account()
        val cost = Wallet.CAMPBELL_RATE * BigDecimal(jinbao)
        if (cost > a.ingots) throw ApiError(1002, "元宝不足，最多可兑换${(a.ingots / Wallet.CAMPBELL_RATE).toInt()}金宝")
        val rank = Wallet.rank(a)
        a.ingots -= cost
        val arrival = now() + 24 * 3600 * 1000L
        wallet.add(a.ingotLog, cost.negate(), a.ingots, "元宝兑换${jinbao}金宝", now(), "4").arrival_time = arrival / 1000
        wallet.add(a.withdrawals, BigDecimal(jinbao), a.ingots, "提现礼物至余额", now()).apply {
            rank_name = rank.title
            handling_rate = BigDecimal(rank.chargePer)
            handling_fee = (BigDecimal(jinbao) * handling_rate).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
        }
        mapOf("arrival_time" to DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(arrival).atZone(zone)))
    }

    route("withdrawRecord") {
        account().withdrawals.reversed().map {
            mapOf("withdraw_fee" to it.change.money(), "withdraw_time" to it.created_at.toString(), "handling_fee" to it.handling_fee.money(),
                "handling_rate" to it.handling_rate.toPlainString(), "rank" to mapOf("title" to it.rank_name))
        }
    }

    route("getMyIncome") {
        val a = account()
        mapOf("balance" to a.balance.money(), "content_income" to a.ingotLog.filter { it.type == "3" }.sumOf { it.change }.money(),
            "dividends_income" to a.dividends.sumOf { it.total }.money(), "recordList" to emptyList<Any>())
    }

    route("realWithdrawList") {
        account().transfers.sortedByDescending { it.created_at }.page(page()).map {
            mapOf("id" to it.id.toString(), "withdraw_no" to it.withdraw_no, "user_id" to user.id.toString(), "account_id" to user.phone,
                "cash" to it.cash.money(), "memo" to it.memo, "transfer_type" to it.transfer_type, "transfer_status" to it.transfer_status,
                "transfer_remark" to it.transfer_remark, "transfer_result" to it.transfer_result, "created_at" to it.created_at.toString(),
                "updated_at" to it.created_at.toString(), "nick_name" to user.nickname)
        }
    }

    route("getDividendsList") {
        account().dividends.sortedByDescending { it.day }.page(page()).map { mapOf("day" to it.day, "total" to it.total.money()) }
    }

    fun Call.starTitle(u: User) = Wallet.STARS.getOrNull(account(u).star_id - 1) ?: ""

    route("teamDetail") {
        val u = store.userById(opt("user_id").ifEmpty { user.id.toString() }) ?: throw ApiError(1002, "该用户不存在")
        val branches = invitees(u).map { personalLiveness(it) + teamLiveness(it) }
        val total = branches.fold(BigDecimal.ZERO, BigDecimal::add)
        // The strongest branch is the hero's; the rest of the team is the alliance.
        val hero = branches.maxOrNull() ?: BigDecimal.ZERO
        val members = team(u)
        val parent = store.users.find { it.id == u.parent_id }
        mapOf("base_liveness" to mapOf("total_liveness" to total.toPlainString(), "ally_liveness" to (total - hero).toPlainString(),
            "hero_liveness" to hero.toPlainString(),
            "star_user_count" to Wallet.STARS.mapIndexed { i, title ->
                mapOf("id" to i + 1, "num" to members.count { account(it).star_id == i + 1 }, "title" to title)
            }),
            "parent" to listOfNotNull(parent).map { p ->
                store.userJson(p, user).apply {
                    put("mobile_phone", p.phone)
                    put("star_title", starTitle(p))
                    put("video_num", getValue("owner_videos_num"))
                }
            },
            "headimg" to u.headimg, "cover_img" to "", "p_headimg" to (parent?.headimg ?: ""))
    }

    route("teamManageList") {
        val u = store.userById(opt("user_id").ifEmpty { user.id.toString() }) ?: throw ApiError(1002, "该用户不存在")
        val auth = opt("is_auth")
        val star = opt("star_id").toIntOrNull() ?: 0
        var rows = invitees(u).filter {
            (auth != "1" || it.is_auth) && (auth != "2" || !it.is_auth) && (star == 0 || account(it).star_id == star)
        }
        // One sort is set: 2 is descending, 1 ascending.
        val sorts = listOf<Pair<String, (User) -> BigDecimal>>("liveness_sort" to { personalLiveness(it) },
            "total_liveness_sort" to { teamLiveness(it) }, "valid_sort" to { BigDecimal(invitees(it).count { m -> m.is_auth }) })
        sorts.find { opt(it.first) == "1" || opt(it.first) == "2" }?.let { (name, key) ->
            rows = if (opt(name) == "2") rows.sortedByDescending(key) else rows.sortedBy(key)
        }
        val (page, size) = page()
        mapOf("data" to rows.page(page to size).map {
            mapOf("user_id" to it.id.toString(), "nick_name" to it.nickname, "user_name" to it.phone, "mobile_phone" to it.phone,
                "headimg" to it.headimg, "cover_img" to "", "valid_num" to invitees(it).count { m -> m.is_auth },
                "invalid_num" to invitees(it).count { m -> !m.is_auth }, "base_liveness" to personalLiveness(it).toPlainString(),
                "team_base_liveness" to teamLiveness(it).toPlainString(), "created_at" to account(it).joined_at)
        })
    }
}
