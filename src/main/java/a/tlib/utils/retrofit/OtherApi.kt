/*
 * Declares two WeChat OAuth requests, each answered as a WXBean, and builds their service with the
 * library's Gson and RxJava2 adapters. getWXAuth trades a login code for an access token, and
 * getWXInfo then takes that token and an openid to fetch the user's profile.
 */
package a.tlib.utils.retrofit

import a.tlib.bean.WXBean
import a.tlib.utils.gson.GsonUtil
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * WeChat's OAuth calls. The host is the system property `wechat.api.url`, WeChat's own by default.
 */
interface OtherApi {

    @GET("sns/oauth2/access_token")
    fun getWXAuth(
        @Query("appid") appid: String, @Query("secret") secret: String, @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): Observable<WXBean>

    @GET("sns/userinfo")
    fun getWXInfo(@Query("access_token") access_token: String, @Query("openid") openid: String): Observable<WXBean>
}

/**
 * Each call builds a new Retrofit and a new service.
 */
fun getOtherApi(): OtherApi = Retrofit.Builder().baseUrl(System.getProperty("wechat.api.url", "https://api.weixin.qq.com/"))
    .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(OtherApi::class.java)
