package server

import com.google.gson.Gson
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.util.UUID

class User {
    var id = 0
    var phone = ""
    /** "" while the account has none (signed up by SMS, one-key login or WeChat). */
    var password = ""
    var nickname = ""
    var headimg = ""
    var sex = 0
    /** yyyy-MM-dd */
    var birthday = ""
    var constellation = ""
    var province = ""
    var city = ""
    var district = ""
    var province_name = ""
    var city_name = ""
    var district_name = ""
    var description = ""
    /** The public number shown as 有播号. */
    var fast_code = ""
    /** The user's own invite code. */
    var tbb_code = ""
    /** The inviter's user id, 0 for none. */
    var parent_id = 0
    var is_auth = false
    var id_name = ""
    var id_number = ""
    var openid = ""
    var unionid = ""
    var alipay_bind_id = ""
    var alipay_nick_name = ""
    var rank_name = ""
    /** The 6-digit payment password (tokenChangePassword), "" while unset. */
    var pay_password = ""
}

class Video {
    var id = ""
    var user_id = 0
    var title = ""
    var cover_url = ""
    var play_url = ""
    var tencent_video_id = ""
    /** Seconds. */
    var length = 0
    /** Tag names, "a,b". */
    var tag_names = ""
    var lat = ""
    var lng = ""
    var province = ""
    var city = ""
    var is_secret = 0
    /** 0 awaiting review, 1 approved, 2 rejected. */
    var status = 0
    /** Why the review rejected it. */
    var man_result_info = ""
    /** 1 while pinned on the owner's profile. */
    var is_top = 0
    var like_num = 0
    var comment_num = 0
    var forward_num = 0
    var play_num = 0
    /** The label ids as sent: ",3,7". */
    var tag_ids = ""
    /** Epoch seconds. */
    var created_at = 0L
}

class Session(val userId: Int, val expiresAt: Long)

class Sms(val code: String, val sentAt: Long)

/** What the backend keeps; seed.json gives its first users, videos and config. */
class Store(seedJson: String?, private val now: () -> Long) {
    private class Seed {
        var users = listOf<User>()
        var videos = listOf<Video>()
        var labels = listOf<Label>()
        var config = mapOf<String, String>()
        var accounts = listOf<Account>()
    }

    val users = ArrayList<User>()
    val videos = ArrayList<Video>()
    /** The labels a new video can carry. */
    val labels = ArrayList<Label>()
    val config = HashMap<String, String>()
    val tokens = HashMap<String, Session>()
    /** The last code sent to each phone. */
    val sms = HashMap<String, Sms>()
    /** (follower id, followed id), oldest first */
    val follows = LinkedHashSet<Pair<Int, Int>>()
    /** (user id, video id) */
    val videoLikes = HashSet<Pair<Int, String>>()
    /** (user id, video id): videos hidden from that user's feed. */
    val videoBlocks = HashSet<Pair<Int, String>>()
    /** (user id, yyyy-MM-dd) → that day's watch task. */
    val watchDays = HashMap<Pair<Int, String>, WatchDay>()
    /** User id → the token that holds its IM login. */
    val imHolders = HashMap<Int, String>()
    /** (user id, yyyy-MM-dd) */
    val activeDays = HashSet<Pair<Int, String>>()
    val messages = Messages()
    val comments = Comments(messages)
    /** Gold, liveness, ingots and payment orders (WalletRoutes.kt, PayRoutes.kt). */
    val wallet = Wallet()

    init {
        seedJson?.let { Gson().fromJson(it, Seed::class.java) }?.let { seed ->
            seed.users.forEach { numbered(it) }
            videos += seed.videos
            labels += seed.labels
            config += seed.config
            seed.accounts.forEach { wallet.accounts[it.user_id] = it }
        }
    }

    fun userById(id: String): User? = users.find { it.id.toString() == id }

    fun userByPhone(phone: String): User? = users.find { it.phone == phone }

    fun userByToken(token: String?): User? =
        tokens[token]?.takeIf { it.expiresAt > now() }?.let { session -> users.find { it.id == session.userId } }

    fun newUser(phone: String): User = numbered(User().apply {
        this.phone = phone
        nickname = "有播用户" + phone.takeLast(4)
    })

    private fun numbered(user: User): User {
        if (user.id == 0) user.id = (users.maxOfOrNull { it.id } ?: 0) + 1
        if (user.fast_code.isEmpty()) user.fast_code = (10_000_000 + user.id).toString()
        if (user.tbb_code.isEmpty()) user.tbb_code = "YB" + user.id.toString(36).uppercase().padStart(4, '0')
        users += user
        return user
    }

    /** A new token for [user], valid for 30 days. */
    fun signIn(user: User): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = Session(user.id, now() + 30L * 24 * 3600 * 1000)
        return token
    }

    /** Refuses a code that is not the last one sent to [phone] within 5 minutes; a good code is used up. */
    fun useSmsCode(phone: String, code: String) {
        val sent = sms[phone]
        if (sent == null || sent.code != code) throw ApiError(1002, "验证码错误")
        if (now() - sent.sentAt > SMS_VALID_MS) throw ApiError(1002, "验证码已过期，请重新获取")
        sms.remove(phone)
    }

    fun today(): String = Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    /** [user] as UserBean, seen by [viewer]: the phone, identity and Alipay fields only for the user. */
    fun userJson(user: User, viewer: User = user): MutableMap<String, Any> {
        val own = videos.filter { it.user_id == user.id }
        val json = mutableMapOf<String, Any>(
            "user_id" to user.id.toString(),
            "nickname" to user.nickname,
            "nick_name" to user.nickname,
            "headimg" to user.headimg,
            "headimgurl" to user.headimg,
            "sex" to user.sex,
            "birthday" to user.birthday,
            "age" to (runCatching { Period.between(LocalDate.parse(user.birthday), LocalDate.parse(today())).years.toString() }.getOrNull() ?: ""),
            "constellation" to user.constellation,
            "province" to user.province,
            "city" to user.city,
            "district" to user.district,
            "province_name" to user.province_name,
            "city_name" to user.city_name,
            "district_name" to user.district_name,
            "description" to user.description,
            "fast_code" to user.fast_code,
            "is_auth" to user.is_auth,
            "rank_name" to user.rank_name,
            "follow_num" to follows.count { it.first == user.id },
            "fans_num" to follows.count { it.second == user.id },
            "owner_videos_num" to own.count { it.status == 1 && it.is_secret == 0 },
            "like_num" to videoLikes.count { it.first == user.id },
            "secret_num" to own.count { it.is_secret == 1 },
            "review_num" to own.count { it.status == 0 },
            "is_follow" to if (viewer.id to user.id in follows) 1 else 0
        )
        if (viewer.id == user.id) {
            json += mapOf(
                "mobile" to user.phone,
                "phone" to user.phone,
                "username" to user.phone,
                "tbb_code" to user.tbb_code,
                "is_parent" to if (user.parent_id != 0) 1 else 0,
                "id_name" to user.id_name,
                "id_number" to user.id_number,
                "alipay_bind_id" to user.alipay_bind_id,
                "alipay_nick_name" to user.alipay_nick_name
            )
        }
        return json
    }

    companion object {
        const val SMS_VALID_MS = 5 * 60 * 1000L
    }
}
