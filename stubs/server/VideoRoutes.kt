package server

/** Videos a feed page holds. */
private const val PAGE_SIZE = 10

/** Steps of 60 s watched that finish the daily watch task. */
private const val WATCH_STEPS = 5

/** Reward ads that follow the watch steps. */
private const val REWARD_ADS = 3

/** One user's watch task on one day. */
class WatchDay {
    var current_progress = 0
    var inspire_progress = 0
    /** Set when the user takes the task. */
    var valid_Inscription = false
}

/** Everyone sees approved public videos; the owner sees all of his. */
fun Video.visibleTo(viewer: User?): Boolean = status == 1 && is_secret == 0 || viewer?.id == user_id

/** [video] as ShortVideoBean, seen by [viewer] (null when logged out). */
fun Store.videoJson(video: Video, viewer: User?): Map<String, Any> {
    val owner = users.find { it.id == video.user_id }
    return mapOf(
        "id" to video.id,
        "user_id" to video.user_id.toString(),
        "user" to mapOf("user_id" to video.user_id.toString(), "nick_name" to (owner?.nickname ?: ""),
            "headimg" to (owner?.headimg ?: "")),
        "head_img" to (owner?.headimg ?: ""),
        "title" to video.title,
        "cover_url" to video.cover_url,
        "play_url" to video.play_url,
        "tencent_video_id" to video.tencent_video_id,
        "length" to video.length,
        "tag_names" to video.tag_names,
        "lat" to video.lat,
        "lng" to video.lng,
        "province" to video.province,
        "city" to video.city,
        "is_secret" to video.is_secret,
        "status" to video.status,
        "man_result_info" to video.man_result_info,
        "is_top" to video.is_top,
        "like_num" to video.like_num,
        "comment_num" to comments.countOf(video.id),
        "forward_num" to video.forward_num,
        "created_at" to video.created_at,
        "is_like" to (viewer != null && viewer.id to video.id in videoLikes),
        "is_follow" to (viewer != null && viewer.id to video.user_id in follows),
        "isSelf" to (viewer?.id == video.user_id)
    )
}

/** The feed, playing, liking and the watch task. */
fun Backend.videoRoutes() {
    fun Call.viewer(): User? = store.userByToken(token)

    fun Call.video(viewer: User?): Video =
        store.videos.find { it.id == param("video_id") }?.takeIf { it.visibleTo(viewer) }
            ?: throw ApiError(1002, "视频不存在或已删除")

    fun Call.watchDay(): WatchDay = store.watchDays.getOrPut(user.id to store.today()) { WatchDay() }

    // Type 1 (推荐): approved public videos less those the viewer blocked; type 2 (关注): those of the
    // users the viewer follows. Newest first, pages from 1 (as Laravel, a page below 1 is page 1).
    route("getShortVideoMainList", login = false) {
        val viewer = viewer()
        val videos = when (param("video_type")) {
            "1" -> store.videos.filter { viewer == null || viewer.id to it.id !in store.videoBlocks }
            "2" -> store.videos.filter { user.id to it.user_id in store.follows }
            else -> throw ApiError(1002, "视频类型错误")
        }.filter { it.status == 1 && it.is_secret == 0 }.sortedByDescending { it.created_at }
        val page = (opt("page").toIntOrNull() ?: 1).coerceAtLeast(1)
        mapOf("list" to videos.page(page, PAGE_SIZE).map { store.videoJson(it, viewer) })
    }

    route("statisticsPlay", login = false) {
        video(viewer()).play_num++
        null
    }

    route("shortVideoInfo", login = false) {
        val viewer = viewer()
        mapOf("list" to listOf(store.videoJson(video(viewer), viewer)))
    }

    // A toggle: likes the video, or takes the like back.
    route("videoLikeNew") {
        // With a comment_id the like is the comment's (CommentRoutes).
        val commentId = opt("comment_id")
        if (commentId.isNotEmpty() && commentId != "0") return@route toggleCommentLike(video(user), commentId)
        val video = video(user)
        val like = user.id to video.id
        if (store.videoLikes.remove(like)) video.like_num-- else {
            store.videoLikes += like
            video.like_num++
            store.messages.add(video.user_id, Messages.LIKE, now(), user.id, video.id)
        }
        mapOf("is_like" to (like in store.videoLikes), "like_num" to video.like_num)
    }

    // The step reached today, 1 to 5, one past the last at most; the task is for verified users.
    route("videoProgress") {
        if (!user.is_auth) throw ApiError(1002, "请先完成实名认证")
        val day = watchDay()
        val step = param("current_progress").toIntOrNull() ?: 0
        if (step !in 1..WATCH_STEPS || step > day.current_progress + 1) throw ApiError(1002, "观看进度有误")
        day.current_progress = maxOf(day.current_progress, step)
        null
    }

    route("videoWatchProgress") {
        val day = watchDay()
        mapOf("current_progress" to day.current_progress, "inspire_progress" to day.inspire_progress,
            "total_progress" to WATCH_STEPS, "total_inspire_progress" to REWARD_ADS, "data" to store.today(),
            "is_complete" to if (day.current_progress >= WATCH_STEPS && day.inspire_progress >= REWARD_ADS) 1 else 0,
            "valid_Inscription" to day.valid_Inscription)
    }
}
