package unnamed

import okhttp3.Interceptor
import okhttp3.OkHttpClient

object Interceptors {
    /** The login token (set through UserBiz.token); empty when logged out. */
    var token: String = ""

    /** Sends [token] as the header `token` with every request. */
    val tokenInterceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(if (token.isEmpty()) request else request.newBuilder().header("token", token).build())
    }

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(tokenInterceptor).build()
}
