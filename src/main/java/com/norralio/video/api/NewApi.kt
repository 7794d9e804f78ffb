/*
 * Retrofit declarations for the account-side backend, each a POST that emits one ResWrapper after
 * it is subscribed. Several calls form sequences: sendSms delivers the code that login, register,
 * resetPassword and tokenChangePassword take. initSmartVerify yields the certify_id that
 * certification sends back. A wxLogin answered with code 600 is followed by wxBind. The interface
 * keeps no state; AppBiz.checkVersion and BirthAndConstellationSelectDia call it through newApi.
 */
package com.norralio.video.api

import a.tlib.utils.retrofit.ResWrapper
import com.norralio.video.model.CheckVersionBean
import com.norralio.video.model.AliAuthBean
import com.norralio.video.model.GiftAmountBean
import com.norralio.video.model.GoldBean
import com.norralio.video.model.LivenessBean
import com.norralio.video.model.ShopCodeInfoBean
import com.norralio.video.model.ShortVideoShareBean
import com.norralio.video.model.TeamManageBean
import com.norralio.video.model.TeamManageListBean
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.act.InviteAct
import com.norralio.video.ui.user.act.NorralioGardenAct
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The backend's account, profile, wallet, payment and team calls. `client` is the device id.
 */
interface NewApi {

    /**
     * [client] defaults to null, and Retrofit then leaves the field out of the form.
     */
    @FormUrlEncoded
    @POST("api/sendSms")
    fun sendSms(@Field("mobile") mobile: String, @Field("client") client: String? = null): Observable<ResWrapper<Any>>

    /**
     * Unlike sendSms, [client] is required here.
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("mobile") mobile: String, @Field("code") code: String, @Field("client") client: String): Observable<ResWrapper<UserBean>>

    /**
     * Sends no code and no client, only the phone number and password.
     */
    @FormUrlEncoded
    @POST("api/passwordLogin")
    fun passwordLogin(@Field("mobile") mobile: String, @Field("password") password: String): Observable<ResWrapper<UserBean>>

    /**
     * [password] and [confirm_password] are sent as typed; nothing in this declaration compares
     * them.
     */
    @FormUrlEncoded
    @POST("api/register")
    fun register(
        @Field("mobile") mobile: String, @Field("code") code: String, @Field("client") client: String,
        @Field("password") password: String, @Field("confirm_password") confirm_password: String
    ): Observable<ResWrapper<UserBean>>

    /**
     * Takes the same five fields as register and also answers a UserBean.
     */
    @FormUrlEncoded
    @POST("api/resetPassword")
    fun resetPassword(
        @Field("mobile") mobile: String, @Field("code") code: String, @Field("client") client: String,
        @Field("password") password: String, @Field("confirm_password") confirm_password: String
    ): Observable<ResWrapper<UserBean>>

    /** [token] is the one-key login SDK's token for the carrier-verified phone. */
    @FormUrlEncoded
    @POST("api/oneLogin")
    fun oneLogin(@Field("token") token: String): Observable<ResWrapper<UserBean>>

    /** Code 600: the WeChat account has no phone yet; [wxBind] binds one. */
    @FormUrlEncoded
    @POST("api/wxLogin")
    fun wxLogin(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResWrapper<UserBean>>

    /**
     * Follows a wxLogin that was answered with code 600. A null map value makes Retrofit reject
     * the request.
     */
    @FormUrlEncoded
    @POST("api/wxBind")
    fun wxBind(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResWrapper<UserBean>>

    /** Sets the 6-digit payment password; [code] is checked against the logged-in user's phone. */
    @FormUrlEncoded
    @POST("api/tokenChangePassword")
    fun tokenChangePassword(
        @Field("password") password: String, @Field("confirm_password") confirm_password: String,
        @Field("mobile") mobile: String, @Field("code") code: String, @Field("client") client: String
    ): Observable<ResWrapper<Any>>

    /**
     * Sends no user field; the server decides whose profile to return.
     */
    @POST("api/getUserInfo")
    fun getUserInfo(): Observable<ResWrapper<UserBean>>

    /**
     * Body-less POST whose reply carries no data.
     */
    @POST("api/writeDayActive")
    fun writeDayActive(): Observable<ResWrapper<Any>>

    /**
     * BirthAndConstellationSelectDia sends only the birthday and constellation keys through this
     * call. Values must be non-null or Retrofit refuses the map.
     */
    @FormUrlEncoded
    @POST("api/commitEditInfo")
    fun commitEditInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResWrapper<Any>>

    /** Answers the URLs of the uploaded images. */
    @Multipart
    @POST("api/uploadSingleImage")
    fun uploadSingleImage(@Part parts: List<MultipartBody.Part>): Observable<ResWrapper<List<String>>>

    /** Answers `certify_id` for the face check. */
    @FormUrlEncoded
    @POST("api/initSmartVerify")
    fun initSmartVerify(
        @Field("name") name: String, @Field("id_number") id_number: String, @Field("meta_info") meta_info: String?
    ): Observable<ResWrapper<Map<String, String>>>

    /**
     * [certify_id] comes from initSmartVerify's reply and is sent with the same name and
     * id_number.
     */
    @FormUrlEncoded
    @POST("api/certification")
    fun certification(
        @Field("certify_id") certify_id: String, @Field("name") name: String, @Field("id_number") id_number: String
    ): Observable<ResWrapper<Any>>

    /**
     * Answers the signed AliAuthBean fields for an Alipay authorization.
     */
    @POST("api/getAliAuthParam")
    fun getAliAuthParam(): Observable<ResWrapper<AliAuthBean>>

    /**
     * [auth_code] is the code returned by that Alipay authorization.
     */
    @FormUrlEncoded
    @POST("api/bindAlipay")
    fun bindAlipay(@Field("auth_code") auth_code: String): Observable<ResWrapper<Any>>

    /**
     * [room_id] may be null and is then omitted; [type] is sent as decimal text.
     */
    @FormUrlEncoded
    @POST("api/sharePoster")
    fun sharePoster(
        @Field("type") type: Int, @Field("room_id") room_id: String?, @Field("video_id") video_id: String
    ): Observable<ResWrapper<ShortVideoShareBean>>

    /**
     * Each package id in the reply is what payGiftAmount takes as its [id].
     */
    @POST("api/getGiftAmountList")
    fun getGiftAmountList(): Observable<ResWrapper<GiftAmountBean>>

    /** Answers the payment SDK's order: a JSON string of Prepay for wxpay, the order string for alipay. */
    @FormUrlEncoded
    @POST("api/payGiftAmount")
    fun payGiftAmount(
        @Field("pay_type") pay_type: String, @Field("trade_type") trade_type: String, @Field("id") id: String
    ): Observable<ResWrapper<String>>

    /**
     * Unlike payGiftAmount, the reply carries no order data, only success or failure.
     */
    @FormUrlEncoded
    @POST("api/openMember")
    fun openMember(
        @Field("pay_type") pay_type: String, @Field("trade_type") trade_type: String, @Field("money") money: String
    ): Observable<ResWrapper<Any>>

    /**
     * Detail summary; getGoldList pages through its records.
     */
    @POST("api/getGoldDetail")
    fun getGoldDetail(): Observable<ResWrapper<GoldBean.GoldDetail>>

    /**
     * Paged with String page and page_size, like the other lists here.
     */
    @FormUrlEncoded
    @POST("api/getGoldList")
    fun getGoldList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<GoldBean>>

    /**
     * Detail summary; getLivenessList pages through its records.
     */
    @POST("api/getLivenessDetail")
    fun getLivenessDetail(): Observable<ResWrapper<LivenessBean.LivenessDetail>>

    /**
     * Paged with String page and page_size.
     */
    @FormUrlEncoded
    @POST("api/getLivenessList")
    fun getLivenessList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<LivenessBean>>

    /**
     * Looks up one config [key] and returns a string-to-string map.
     */
    @FormUrlEncoded
    @POST("api/getConfig")
    fun getConfig(@Field("key") key: String): Observable<ResWrapper<Map<String, String>>>

    /**
     * Body-less POST whose data is a string-to-int map.
     */
    @POST("api/isRegest")
    fun isRegest(): Observable<ResWrapper<Map<String, Int>>>

    /**
     * Takes the member's [user_id]; teamManageList returns the paged members.
     */
    @FormUrlEncoded
    @POST("api/teamDetail")
    fun teamDetail(@Field("user_id") user_id: String): Observable<ResWrapper<TeamManageBean>>

    /**
     * The filters and paging are passed as a field map, so a null value fails before anything is
     * sent.
     */
    @FormUrlEncoded
    @POST("api/teamManageList")
    fun teamManageList(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResWrapper<TeamManageListBean>>

    /** [type] "1" from the new WeChat user's flow, "0" when changing the inviter. */
    @FormUrlEncoded
    @POST("api/bindSuperior")
    fun bindSuperior(@Field("code") code: String, @Field("type") type: String): Observable<ResWrapper<Any>>

    /**
     * Resolves a shop code to its ShopCodeInfoBean.
     */
    @FormUrlEncoded
    @POST("api/getShopInfoByShopCode")
    fun getShopInfoByShopCode(@Field("code") code: String): Observable<ResWrapper<ShopCodeInfoBean>>

    /** [id] is the recommender's id or phone. */
    @FormUrlEncoded
    @POST("api/bindPid")
    fun bindPid(@Field("id") id: String): Observable<ResWrapper<Any>>

    /** The newest version of the app. */
    @POST("api/checkVersion")
    fun checkVersion(): Observable<ResWrapper<CheckVersionBean>>

    /**
     * The reply type is nested in InviteAct.
     */
    @FormUrlEncoded
    @POST("api/getSharePoster")
    fun getSharePoster(@Field("type") type: String): Observable<ResWrapper<InviteAct.InviteBean>>

    /**
     * The reply type is nested in NorralioGardenAct.
     */
    @POST("api/getAccountInfo")
    fun getAccountInfo(): Observable<ResWrapper<NorralioGardenAct.AccountInfoBean>>
}
