package server

class Label(val id: String, val tag_name: String)

/**
 * Publishing a video: the video cloud's upload (where the UGCKit publish stand-in sends the file),
 * labels, a new post held for review and image uploads. [review] is the review step.
 */
fun Backend.publishRoutes() {
    // The video cloud: the video and its cover are stored and served; the answer is the publish result.
    rawRoute("/vod/upload") {
        val video = files["video"] ?: return@rawRoute mapOf("retCode" to 1002, "descMsg" to "没有视频文件")
        mapOf(
            "retCode" to 0,
            "videoId" to "vod" + now() + store.videos.size,
            "videoURL" to storeFile(video),
            "coverURL" to (files["cover"]?.let { storeFile(it) } ?: "")
        )
    }

    route("getShortVideoLabels") { mapOf("tag_list" to store.labels) }

    route("uploadShortVideoInfo") {
        val title = opt("title").ifEmpty { throw ApiError(1002, "请填写作品描述") }
        val playUrl = opt("play_url").ifEmpty { throw ApiError(1002, "请上传视频!") }
        val seconds = opt("length").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(1002, "视频时长有误")
        store.videos += Video().apply {
            id = ((store.videos.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 100) + 1).toString()
            user_id = user.id
            is_secret = if (opt("is_secret") == "1") 1 else 0
            this.title = title
            cover_url = opt("cover_url")
            play_url = playUrl
            tencent_video_id = opt("tencent_video_id")
            length = seconds
            tag_ids = opt("tag_ids")
            lng = opt("lng")
            lat = opt("lat")
            province = opt("province")
            city = opt("city")
            created_at = now() / 1000
        }
        null
    }

    route("uploadSingleImage") {
        listOf(storeFile(files["file"] ?: throw ApiError(1002, "请选择图片")))
    }
}

/** The review step: approves the post [videoId] (a public one then enters the feed) or rejects it with [reason]. */
fun Backend.review(videoId: String, approve: Boolean, reason: String = "") = synchronized(this) {
    val video = store.videos.find { it.id == videoId } ?: throw ApiError(1002, "该视频不存在")
    video.status = if (approve) 1 else 2
    video.man_result_info = reason
}
