/*
 * Registers the account endpoints on Backend: each route reads its fields through Call, checks
 * phone and password formats with the two regexes and works on the in-memory store. Sign-in routes
 * answer the user's JSON plus the token from store.signIn, and SMS routes spend the code through
 * store.useSmsCode after their other checks. sendSms keeps one random six-digit code per phone and
 * refuses another within 60 seconds. loginIM records which token holds each user's IM login.
 */
package server

import kotlin.random.Random

private val PHONE = Regex("^1\\d{10}$")
private val PASSWORD = Regex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")

/** Sign-in by SMS, password, one-key login and WeChat, a user's info, the IM login and the active day. */
fun Backend.accountRoutes() {
    fun Call.phone(): String = param("mobile").also { if (!PHONE.matches(it)) throw ApiError(1002, "请输入正确的手机号") }

    fun Call.newPassword(): String {
        val password = param("password")
        if (password != param("confirm_password")) throw ApiError(1002, "两次输入的密码不一致")
        if (!PASSWORD.matches(password)) throw ApiError(1002, "密码须为8-16位字母和数字的组合")
        return password
    }

    fun signedIn(user: User) = store.userJson(user).apply { put("token", store.signIn(user)) }

    route("sendSms", login = false) {
        val phone = phone()
        val wait = store.sms[phone]?.let { 60 - (now() - it.sentAt) / 1000 } ?: 0
        if (wait > 0) throw ApiError(1002, "验证码已发送，请${wait}秒后再试")
        store.sms[phone] = Sms("%06d".format(Random.nextInt(1_000_000)), now())
        null
    }

    // The SMS code signs in, and signs up a phone that has no account yet.
    route("login", login = false) {
        val phone = phone()
        store.useSmsCode(phone, param("code"))
        signedIn(store.userByPhone(phone) ?: store.newUser(phone))
    }

    route("passwordLogin", login = false) {
        val user = store.userByPhone(phone()) ?: throw ApiError(1002, "该手机号未注册")
        if (user.password.isEmpty()) throw ApiError(1002, "该账号未设置密码，请用验证码登录")
        if (user.password != param("password")) throw ApiError(1002, "密码错误")
        signedIn(user)
    }

    route("register", login = false) {
        val phone = phone()
        val password = newPassword()
        if (store.userByPhone(phone) != null) throw ApiError(1002, "该手机号已注册，请直接登录")
        store.useSmsCode(phone, param("code"))
        signedIn(store.newUser(phone).apply { this.password = password })
    }

    route("resetPassword", login = false) {
        val phone = phone()
        val password = newPassword()
        val user = store.userByPhone(phone) ?: throw ApiError(1002, "该手机号未注册")
        store.useSmsCode(phone, param("code"))
        user.password = password
        null
    }

    // The one-key login SDK's token names the carrier-verified phone: "phone:<number>".
    route("oneLogin", login = false) {
        val phone = Regex("^phone:(1\\d{10})$").find(param("token"))?.groupValues?.get(1)
            ?: throw ApiError(1002, "一键登录验证失败，请用其他方式登录")
        signedIn(store.userByPhone(phone) ?: store.newUser(phone))
    }

    fun Call.wechatUser(): User? {
        val openid = param("openid")
        val unionid = opt("unionid")
        return store.users.find { it.openid == openid || unionid.isNotEmpty() && it.unionid == unionid }
    }

    route("wxLogin", login = false) {
        signedIn(wechatUser() ?: throw ApiError(600, "该微信还未绑定手机号，请先绑定"))
    }

    // Binds the WeChat account to the phone's account, which it creates if needed.
    route("wxBind", login = false) {
        val phone = phone()
        val wechatUser = wechatUser()
        val user = store.userByPhone(phone)
        if (wechatUser != null && wechatUser !== user) throw ApiError(1002, "该微信已绑定其他手机号")
        if (user != null && user.openid.isNotEmpty() && user.openid != param("openid")) throw ApiError(1002, "该手机号已绑定其他微信")
        store.useSmsCode(phone, param("code"))
        signedIn((user ?: store.newUser(phone).apply {
            nickname = opt("nickname").ifEmpty { nickname }
            headimg = opt("headimgurl")
            sex = opt("sex").toIntOrNull() ?: 0
        }).apply {
            openid = param("openid")
            unionid = opt("unionid")
        }).apply {
            // Without an inviter, tbb_code is the code the client offers to bind: the default inviter's.
            if (this["is_parent"] == 0) put("tbb_code", store.userById(store.config["default_inviter"] ?: "")?.tbb_code ?: "")
        }
    }

    route("getUserInfo") { store.userJson(user) }

    route("mineInfo") {
        val id = opt("user_id")
        store.userJson(if (id.isEmpty()) user else store.userById(id) ?: throw ApiError(1002, "该用户不存在"), user)
    }

    // One device holds a user's IM login; another takes it over only when forced.
    route("loginIM") {
        val holder = store.imHolders[user.id]
        if (holder != null && holder != token && store.userByToken(holder) != null && opt("is_force") != "1") {
            throw ApiError(321735, "您的账号已在其他设备登录，继续登录将使其下线")
        }
        store.imHolders[user.id] = token!!
        mapOf("userID" to user.id.toString(), "userSig" to UserSig.sign(imAppId, user.id.toString()),
            "userName" to user.nickname, "userAvatar" to user.headimg)
    }

    route("writeDayActive") {
        store.activeDays += user.id to store.today()
        null
    }
}
