package server

import java.util.UUID

/**
 * WeChat's two OAuth calls as getOtherApi() makes them. An auth code is single-use and stands for the
 * WeChat account named before its first '-': codes "amy-1" and "amy-2" are two sign-ins of account amy.
 */
fun Backend.wechatRoutes() {
    val usedCodes = HashSet<String>()
    val accessTokens = HashMap<String, String>()

    fun wxError(code: Int, message: String) = mapOf("errcode" to code, "errmsg" to message)

    rawRoute("/sns/oauth2/access_token") {
        val code = opt("code")
        when {
            opt("appid").isEmpty() || opt("secret").isEmpty() -> wxError(40013, "invalid appid")
            opt("grant_type") != "authorization_code" -> wxError(40002, "invalid grant_type")
            code.isEmpty() -> wxError(40029, "invalid code")
            !usedCodes.add(code) -> wxError(40163, "code been used")
            else -> {
                val account = code.substringBefore('-')
                val accessToken = UUID.randomUUID().toString()
                accessTokens[accessToken] = account
                mapOf("access_token" to accessToken, "expires_in" to 7200, "openid" to "o_$account",
                    "unionid" to "u_$account", "scope" to "snsapi_userinfo")
            }
        }
    }

    rawRoute("/sns/userinfo") {
        val account = accessTokens[opt("access_token")]
        if (account == null || opt("openid") != "o_$account") {
            wxError(40001, "invalid credential, access_token is invalid or not latest")
        } else {
            mapOf("openid" to "o_$account", "unionid" to "u_$account", "nickname" to "微信用户$account", "sex" to 0,
                "headimgurl" to "", "country" to "中国", "province" to "", "city" to "", "language" to "zh_CN")
        }
    }
}
