package server

/** Settings, the payment password, the invite poster and the inviter (bindSuperior is in LoginRoutes, the version check in WebRoutes). */
fun Backend.settingRoutes() {
    // The phone must be the user's own, and the code the one sent to it.
    route("tokenChangePassword") {
        val password = param("password")
        if (password != param("confirm_password")) throw ApiError(1002, "两次输入的密码不一致")
        if (!Regex("^\\d{6}$").matches(password)) throw ApiError(1002, "请输入6位数字密码")
        if (param("mobile") != user.phone) throw ApiError(1002, "手机号与当前账号不符")
        store.useSmsCode(user.phone, param("code"))
        user.pay_password = password
        null
    }

    // Type "8": the invite poster, whose QR code opens the invite page of the user's invite code.
    route("getSharePoster") {
        if (param("type") != "8") throw ApiError(1002, "不支持的分享类型")
        mapOf(
            "title" to "${user.nickname}邀请你加入有播",
            "content" to "我的邀请码：${user.tbb_code}",
            "cover_img" to user.headimg,
            "qrcode_url" to "${url}h5/invite?code=${user.tbb_code}"
        )
    }

    fun Call.inviter(code: String): User =
        store.users.find { it.tbb_code.equals(code.trim(), ignoreCase = true) } ?: throw ApiError(1002, "邀请码不存在")

    fun Call.bind(inviter: User): User {
        if (inviter.id == user.id) throw ApiError(1002, "不能绑定自己")
        if (user.parent_id != 0) throw ApiError(1002, "您已绑定过推荐人")
        user.parent_id = inviter.id
        return inviter
    }

    // The inviter's invite code names them as the "shop" the user joins.
    route("getShopInfoByShopCode") {
        val inviter = inviter(param("code"))
        mapOf(
            "shop_id" to inviter.id,
            "shop_name" to "",
            "shop_desc" to inviter.description,
            "shop_headimg" to inviter.headimg,
            "shop_img" to "",
            "mobile_phone" to inviter.phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
        )
    }

    // The recommender by id or phone, once.
    route("bindPid") {
        val id = param("id").trim()
        val inviter = store.users.find { it.id.toString() == id || it.phone == id } ?: throw ApiError(1002, "推荐人不存在")
        store.userJson(bind(inviter), user)
    }
}
