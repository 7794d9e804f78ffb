package server

/**
 * One notice to [user]. [branch]: 10 a comment or a reply, 11 a like, 12 an @ in a comment, 14 a follow,
 * 1 a system notice ([title] and [content]). [actor] is the user who acted (0 for the system), [comment] the
 * comment the notice is about and [firstComment] its top-level comment when it is a reply (else 0).
 * [time] is in milliseconds.
 */
class Message(val id: Int, val user: Int, val branch: Int, val actor: Int, val video: String, val comment: Int,
              val firstComment: Int, val content: String, val title: String, val time: Long) {
    var read = false
}

/** Every user's notices. The routes that comment, like, @ and follow add theirs with [add]. */
class Messages {
    val all = ArrayList<Message>()

    /** Adds a notice to [user]; none when the user acted on their own video, comment or account. */
    fun add(user: Int, branch: Int, time: Long, actor: Int = 0, video: String = "", comment: Int = 0,
            firstComment: Int = 0, content: String = "", title: String = ""): Message? {
        if (actor == user) return null
        return Message(all.size + 1, user, branch, actor, video, comment, firstComment, content, title, time).also { all += it }
    }

    /** [user]'s notices of [branch], newest first. */
    fun of(user: Int, branch: Int): List<Message> =
        all.filter { it.user == user && it.branch == branch }.sortedWith(compareByDescending<Message> { it.time }.thenByDescending { it.id })

    fun unread(user: Int, branch: Int): Int = all.count { it.user == user && it.branch == branch && !it.read }

    companion object {
        const val COMMENT = 10
        const val LIKE = 11
        const val AT = 12
        const val FOLLOW = 14
        const val SYSTEM = 1
        val BRANCHES = listOf(COMMENT, LIKE, AT, FOLLOW, SYSTEM)
    }
}

/** The 消息 tab: the notice lists, reading a notice and the unread counts (a notice's video opens through shortVideoInfo). */
fun Backend.messageRoutes() {
    // MessageBean as MessageDetailAct and SystemMessageAct read it: the system list shows the time in
    // milliseconds, the other lists in seconds.
    fun Call.messageJson(m: Message): Map<String, Any> {
        val actor = store.userById(m.actor.toString())
        return mapOf(
            "push_id" to m.id.toString(),
            "branch" to m.branch,
            "push_title" to m.title,
            "push_content" to m.content,
            "content" to m.content,
            "tips" to when (m.branch) {
                Messages.COMMENT -> if (m.firstComment != 0) "回复了你的评论" else "评论了你的作品"
                Messages.LIKE -> if (m.comment != 0) "赞了你的评论" else "赞了你的作品"
                Messages.AT -> "在评论中@了你"
                Messages.FOLLOW -> "关注了你"
                else -> ""
            },
            "time" to if (m.branch == Messages.SYSTEM) m.time else m.time / 1000,
            "is_read" to if (m.read) 1 else 0,
            "user_id" to m.actor.toString(),
            "nick_name" to (actor?.nickname ?: ""),
            "head_img" to (actor?.headimg ?: ""),
            "other_is_follow" to if (user.id to m.actor in store.follows) 1 else 0,
            "video_id" to m.video,
            "comment_id" to m.comment,
            "level_one_fist_id" to m.firstComment,
            "push_extras_value" to mapOf("video_id" to m.video, "comment_id" to m.comment, "user_id" to m.actor, "content" to m.content)
        )
    }

    route("msgCount") {
        Messages.BRANCHES.map { mapOf("branch" to it, "unread_count" to store.messages.unread(user.id, it)) }
    }

    route("fastMsgList") {
        val page = (opt("page").toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (opt("size").toIntOrNull() ?: 10).coerceAtLeast(1)
        store.messages.of(user.id, param("branch").toIntOrNull() ?: 0).page(page, size).map { messageJson(it) }
    }

    route("readSingleMsg") {
        val message = store.messages.all.find { it.id.toString() == param("push_id") && it.user == user.id }
            ?: throw ApiError(1002, "该消息不存在")
        message.read = true
        null
    }
}
