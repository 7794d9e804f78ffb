package server

/** An HTML page; a raw route that answers one is sent as text/html. */
class Page(val html: String)

/**
 * The H5 pages of H5Url (plain pages under /h5/, each made from its path and query: the pages that
 * carry NeedToken show whose token came with them, the order status page the status) and the
 * version check, which offers the release set in the config.
 */
fun Backend.webRoutes() {
    val titles = mapOf(
        "agreement/user" to "用户协议",
        "agreement/privacy" to "隐私政策",
        "agreement/registration" to "注册协议",
        "about" to "关于我们",
        "report" to "举报",
        "rules" to "规则说明",
        "exchange" to "兑换",
        "gold/reward" to "金币奖励",
        "brand/market" to "品牌集市",
        "mall" to "商城",
        "order/status" to "订单状态"
    )

    fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    for ((path, title) in titles) {
        rawRoute("/h5/$path") {
            val lines = ArrayList<String>()
            if (opt("NeedToken").isNotEmpty()) {
                lines += store.userByToken(token)?.let { "当前用户：${it.nickname}（有播号 ${it.fast_code}）" } ?: "未登录"
            }
            if (path == "order/status") {
                lines += when (opt("status")) {
                    "5" -> "支付成功"
                    "1" -> "支付失败"
                    else -> "订单状态未知"
                }
            }
            Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${escape(title)}</title></head><body><h1>${escape(title)}</h1>" +
                    lines.joinToString("") { "<p>${escape(it)}</p>" } + "</body></html>")
        }
    }

    // The newest release is the config's app_version (with app_version_content, app_forced_upgrade
    // and app_download_url); with none set there is nothing to offer.
    route("checkVersion", login = false) {
        val version = store.config["app_version"] ?: return@route null
        mapOf(
            "version" to version,
            "content" to store.config["app_version_content"].orEmpty(),
            "forced_upgrade" to (store.config["app_forced_upgrade"]?.toIntOrNull() ?: 0),
            "download_url" to store.config["app_download_url"].orEmpty()
        )
    }
}
