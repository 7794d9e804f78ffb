package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A comment on [video] by [user]. A reply has [parent] (its top-level comment) and [replyTo] (the comment it
 * answers); both are 0 for a top-level comment. [at] are the mentioned users, [time] is in milliseconds.
 */
class Comment(val id: Int, val video: String, val user: Int, val content: String, val parent: Int, val replyTo: Int,
              val at: List<Int>, val time: Long) {
    var deleted = false
}

/**
 * A notice for [user] that the messages list shows: [branch] 10 a comment on their video, 11 a like of their
 * comment, 12 an @ in a comment. [actor] acted; [comment] is the comment, [firstComment] its top-level comment
 * when it is a reply (else 0); [time] in milliseconds.
 */
class Notice(val user: Int, val branch: Int, val actor: Int, val video: String, val comment: Int, val firstComment: Int,
             val content: String, val time: Long)

/** The comments of every video, their likes and the notices they sent. */
class Comments(private val messages: Messages) {
    val all = ArrayList<Comment>()
    /** (user id, comment id) */
    val likes = HashSet<Pair<Int, Int>>()
    val notices = ArrayList<Notice>()

    /** The comments and replies [video] shows. */
    fun countOf(video: String): Int = all.count { it.video == video && !it.deleted }

    fun notify(notice: Notice) {
        if (notice.user != notice.actor) notices += notice
        messages.add(notice.user, notice.branch, notice.time, notice.actor, notice.video, notice.comment,
            notice.firstComment, notice.content)
    }
}

/** Comments and replies: their lists, posting and deleting, and videoLikeNew for a comment. */
fun Backend.commentRoutes() {
    val comments = store.comments

    fun Call.video(): Video = store.videos.find { it.id == param("video_id") } ?: throw ApiError(1002, "该视频不存在")

    fun Call.comment(id: String): Comment =
        comments.all.find { it.id.toString() == id } ?: throw ApiError(1002, "该评论不存在")

    fun replies(c: Comment) = comments.all.filter { it.parent == c.id && !it.deleted }

    // NewCommentBean as CommentListDia reads it; every @name of at_person occurs in the content.
    fun Call.commentJson(c: Comment, video: Video): Map<String, Any?> {
        val author = store.userById(c.user.toString())!!
        val answered = comments.all.find { it.id == c.replyTo }?.takeIf { c.replyTo != c.parent }
        return mapOf(
            "id" to c.id,
            "video_id" to c.video,
            "parent_id" to c.parent,
            "first_level_id" to (if (c.parent == 0) c.id else c.parent).toString(),
            "user_id" to c.user.toString(),
            "appraiser" to store.userJson(author, user),
            "content" to c.content,
            "at_user_id" to c.at.joinToString(","),
            "to_user_id" to (answered?.user?.toString() ?: ""),
            "at_person" to c.at.mapNotNull { store.userById(it.toString()) }.map { store.userJson(it, user) },
            "evaluatedPerson" to answered?.let { store.userJson(store.userById(it.user.toString())!!, user) },
            "like_num" to comments.likes.count { it.second == c.id },
            "is_like" to if (user.id to c.id in comments.likes) 1 else 0,
            "is_author" to if (c.user == video.user_id) 1 else 0,
            "comment_num" to if (c.parent == 0) replies(c).size else 0,
            "create_time" to c.time / 1000,
            "is_show" to "1",
            "status" to "1"
        )
    }

    // Top level (parent_id 0): newest first, the targeted comment's thread first. Replies: oldest first, the
    // targeted reply first. Both from offset start.
    route("commentListNew") {
        val video = video()
        val parent = opt("parent_id").toIntOrNull() ?: 0
        val target = comments.all.find { it.id.toString() == opt("comment_id") && it.video == video.id }
        val start = opt("start").toIntOrNull() ?: 0
        val size = opt("size").toIntOrNull() ?: 10
        val list = if (parent == 0) {
            val thread = target?.let { if (it.parent == 0) it.id else it.parent }
            comments.all.filter { it.video == video.id && it.parent == 0 && !it.deleted }
                .sortedWith(compareByDescending<Comment> { it.id == thread }.thenByDescending { it.id })
        } else {
            replies(comment(parent.toString())).sortedWith(compareByDescending<Comment> { it.id == target?.id }.thenBy { it.id })
        }
        mapOf("comment_count" to comments.countOf(video.id),
            "list" to list.drop(start).take(size).map { commentJson(it, video) })
    }

    // A comment ("0") or a reply to comment_id; only the @-users named in the content are kept.
    route("commentNew") {
        val video = video()
        val content = param("content")
        if (content.isBlank()) throw ApiError(1002, "请输入评论内容")
        val answered = opt("comment_id").takeIf { it.isNotEmpty() && it != "0" }?.let { comment(it) }
        if (answered != null && (answered.deleted || answered.video != video.id)) throw ApiError(1002, "该评论已被删除")
        val at = opt("at_user_ids").split(',').mapNotNull { store.userById(it.trim()) }
            .filter { content.contains("@" + it.nickname) }.map { it.id }.distinct()
        val comment = Comment((comments.all.maxOfOrNull { it.id } ?: 0) + 1, video.id, user.id, content,
            answered?.let { if (it.parent == 0) it.id else it.parent } ?: 0, answered?.id ?: 0, at, now())
        comments.all += comment
        comments.notify(Notice(video.user_id, Messages.COMMENT, user.id, video.id, comment.id, comment.parent, content, comment.time))
        at.forEach { comments.notify(Notice(it, Messages.AT, user.id, video.id, comment.id, comment.parent, content, comment.time)) }
        listOf(commentJson(comment, video))
    }

    // The older list, 10 a page: top-level comments with their reply count, or the replies of parent_id.
    route("commentList") {
        val video = video()
        val page = (opt("page").toIntOrNull() ?: 1).coerceAtLeast(1)
        val parent = opt("parent_id").toIntOrNull() ?: 0
        val list = if (parent == 0) comments.all.filter { it.video == video.id && it.parent == 0 && !it.deleted }.reversed()
        else replies(comment(parent.toString()))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        mapOf("comment_count" to list.size, "list" to list.page(page, 10).map { c ->
            val author = store.userById(c.user.toString())!!
            mapOf("id" to c.id, "parent_id" to c.parent, "user_headimg" to author.headimg, "user_name" to author.nickname,
                "time" to time.format(Date(c.time)), "content" to c.content, "status" to if (c.user == user.id) 1 else 0,
                "child" to mapOf("comment_count" to replies(c).size, "list" to emptyList<Any>()))
        })
    }

    // Only the author deletes; a top-level comment takes its replies with it.
    route("delComment") {
        val comment = comment(param("comment_id"))
        if (comment.deleted) throw ApiError(1002, "该评论已被删除")
        if (comment.user != user.id) throw ApiError(1002, "只能删除自己的评论")
        comment.deleted = true
        comments.all.filter { it.parent == comment.id }.forEach { it.deleted = true }
        null
    }
}

/** videoLikeNew for a comment: toggles the caller's like of [commentId] on [video], telling the comment's author. */
internal fun Call.toggleCommentLike(video: Video, commentId: String): Any? {
    val comments = store.comments
    val comment = comments.all.find { it.id.toString() == commentId } ?: throw ApiError(1002, "该评论不存在")
    if (comment.deleted) throw ApiError(1002, "该评论已被删除")
    if (!comments.likes.remove(user.id to comment.id)) {
        comments.likes += user.id to comment.id
        comments.notify(Notice(comment.user, Messages.LIKE, user.id, video.id, comment.id, comment.parent, comment.content, backend.now()))
    }
    return null
}
