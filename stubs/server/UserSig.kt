/*
 * Stand-in for Tencent IM's UserSig: the replacement backend issues it at loginIM and the
 * TUIKit stand-in checks it at login. An HMAC-SHA256 of the user id, keyed by the IM app id.
 */
package server

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object UserSig {
    fun sign(sdkAppId: Int, userId: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("im-$sdkAppId".toByteArray(), "HmacSHA256"))
        return mac.doFinal(userId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun check(sdkAppId: Int, userId: String, sig: String?): Boolean = sign(sdkAppId, userId) == sig
}
