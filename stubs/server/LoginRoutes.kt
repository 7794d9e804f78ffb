package server

/** The inviter a user binds after signing up with WeChat, and the change of inviter. */
fun Backend.loginRoutes() {
    // type "1": the new user's first inviter; type "0": a change of inviter.
    route("bindSuperior") {
        val inviter = store.users.find { it.tbb_code.equals(param("code"), ignoreCase = true) }
            ?: throw ApiError(1002, "邀请码不存在")
        if (inviter === user) throw ApiError(1002, "不能绑定自己的邀请码")
        if (param("type") == "1" && user.parent_id != 0) throw ApiError(1002, "您已绑定邀请人")
        var above: User? = inviter
        while (above != null) {
            if (above === user) throw ApiError(1002, "不能绑定自己团队中的成员")
            above = above.parent_id.takeIf { it != 0 }?.let { store.userById(it.toString()) }
        }
        user.parent_id = inviter.id
        null
    }
}
