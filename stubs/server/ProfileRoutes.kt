package server

/** A user's video lists, follows and follow lists (a user's info, mineInfo, is in AccountRoutes). */
fun Backend.profileRoutes() {
    fun Call.other(): User {
        val other = store.userById(param("user_id")) ?: throw ApiError(1002, "该用户不存在")
        if (other.id == user.id) throw ApiError(1002, "不能关注自己")
        return other
    }

    // 1 works, 2 liked, 3 private, 4 awaiting review, 5 rejected; 3–5 only for the owner. Pinned first.
    route("mineVideoList") {
        val owner = opt("user_id").let { id -> if (id.isEmpty()) user else store.userById(id) ?: throw ApiError(1002, "该用户不存在") }
        val type = param("type").toInt()
        if (type in 3..5 && owner.id != user.id) throw ApiError(1002, "无权查看该用户的视频")
        val own = store.videos.filter { it.user_id == owner.id }.asReversed()
        val list = when (type) {
            1 -> own.filter { it.status == 1 && it.is_secret == 0 }
            2 -> store.videos.asReversed().filter { owner.id to it.id in store.videoLikes && it.visibleTo(user) }
            3 -> own.filter { it.is_secret == 1 }
            4 -> own.filter { it.status == 0 }
            5 -> own.filter { it.status == 2 }
            else -> throw ApiError(1002, "未知的视频类型")
        }
        (if (type == 2) list else list.sortedByDescending { it.is_top })
            .page(param("page").toInt(), 12).map { store.videoJson(it, user) }
    }

    route("followAnchor") {
        val other = other()
        if (store.follows.add(user.id to other.id)) store.messages.add(other.id, Messages.FOLLOW, now(), actor = user.id)
        null
    }

    route("unFollowAnchor") {
        store.follows -= user.id to other().id
        null
    }

    // Removes a fan: the fan no longer follows the caller.
    route("delFollowUser") {
        val fan = store.userById(param("user_id")) ?: throw ApiError(1002, "该用户不存在")
        if (!store.follows.remove(fan.id to user.id)) throw ApiError(1002, "该用户不是你的粉丝")
        null
    }

    // "1" whom I follow, "2" my fans, newest first; the keyword filters by nickname.
    route("followList") {
        val keyword = opt("keyword")
        val ids = store.follows.reversed().mapNotNull { (from, to) ->
            when (param("type")) {
                "1" -> to.takeIf { from == user.id }
                "2" -> from.takeIf { to == user.id }
                else -> throw ApiError(1002, "未知的列表类型")
            }
        }
        val people = ids.mapNotNull { store.userById(it.toString()) }.filter { it.nickname.contains(keyword) }
        mapOf(
            "follow_num" to store.follows.count { it.first == user.id }.toString(),
            "fans_num" to store.follows.count { it.second == user.id }.toString(),
            "list" to people.page(param("page").toInt(), param("page_size").toInt()).map {
                mapOf(
                    "user_id" to it.id.toString(),
                    "nick_name" to it.nickname,
                    "description" to it.description,
                    "headimg" to it.headimg,
                    "i_to_list" to if (user.id to it.id in store.follows) "1" else "0",
                    "list_to_i" to if (it.id to user.id in store.follows) "1" else "0"
                )
            }
        )
    }
}

/** Search: users by nickname or 有播号, public videos by title or tag; "6" both (users on page 1 only), "4" users, "5" videos. */
fun Backend.searchRoutes() {
    route("search", login = false) {
        val viewer = store.userByToken(token) ?: User()
        val keyword = param("keyword")
        val page = param("page").toInt()
        val type = param("type")
        if (type !in listOf("4", "5", "6")) throw ApiError(1002, "未知的搜索类型")
        val users = if (type == "5" || type == "6" && page > 1) emptyList() else
            store.users.filter { it.nickname.contains(keyword, true) || it.fast_code == keyword }.page(page, 10)
        val videos = if (type == "4") emptyList() else store.videos.asReversed()
            .filter { it.status == 1 && it.is_secret == 0 && (it.title.contains(keyword, true) || it.tag_names.contains(keyword, true)) }
            .page(page, 10)
        mapOf("search_user" to users.map { store.userJson(it, viewer) }, "search_live" to videos.map { store.videoJson(it, viewer) })
    }
}
