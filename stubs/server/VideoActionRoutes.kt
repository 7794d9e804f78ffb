package server

/** The WeChat mini program that opens a shared video. */
private const val MINI_APP_ID = "gh_mini_app_placeholder"

/** A video's actions: pin, private, block and its share poster. */
fun Backend.videoActionRoutes() {
    fun Call.video(): Video = store.videos.find { it.id == param("video_id") } ?: throw ApiError(1002, "该视频不存在")

    fun Call.ownVideo(action: String): Video = video().also {
        if (it.user_id != user.id) throw ApiError(1002, "只能${action}自己的作品")
    }

    route("shortVideoTop") {
        ownVideo("置顶").is_top = 1
        null
    }

    route("shortVideoUnTop") {
        ownVideo("取消置顶").is_top = 0
        null
    }

    route("shortVideoSetSecret") {
        val secret = param("is_secret").toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: throw ApiError(1002, "is_secret 只能是0或1")
        ownVideo("设置").is_secret = secret
        null
    }

    // Keeps the video out of this user's feeds.
    route("setBlock") {
        store.videoBlocks += user.id to video().id
        null
    }

    // Type 9: a video's poster, its QR code and mini-program page carrying the sharer's invite code.
    route("sharePoster") {
        if (param("type") != "9") throw ApiError(1002, "不支持的分享类型")
        val video = video()
        val author = store.userById(video.user_id.toString())!!
        val query = "video_id=${video.id}&code=${user.tbb_code}"
        mapOf(
            "author_nick_name" to author.nickname,
            "author_head_img" to author.headimg,
            "nick_name" to user.nickname,
            "title" to video.title,
            "sub_title" to "${author.nickname}的作品",
            "content" to video.title,
            "cover_img" to video.cover_url,
            "web_url" to "${url}h5/share/video?$query",
            "qrcode_url" to "${url}h5/share/video?$query",
            "mini_app_id" to MINI_APP_ID,
            "mini_app_path" to "pages/video/video?$query",
            "share_type" to mapOf("wechat" to "1", "poster" to "1")
        )
    }
}
