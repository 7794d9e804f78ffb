package com.norralio.video.api

import a.tlib.utils.retrofit.ResWrapper
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.user.act.DividendExplainAct
import com.norralio.video.ui.user.act.InviteAct
import com.norralio.video.ui.user.act.MyGiftAct
import com.norralio.video.ui.user.act.MyIncomeAct
import com.norralio.video.ui.user.act.NorralioGardenAct
import com.norralio.video.ui.user.fra.FollowUserListFra
import com.norralio.video.ui.user.fra.GiftListFra
import com.norralio.video.ui.video.fra.SearchResultListFra
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The calls whose response beans ShortVideoBean and the screens declare. This file waits on pom.xml's
 * exclude list with them; when it comes off, `newApi` and `liveApi` (Api.kt) take these types.
 */
interface NewScreenApi : NewApi {

    @FormUrlEncoded
    @POST("api/getSharePoster")
    fun getSharePoster(@Field("type") type: String): Observable<ResWrapper<InviteAct.InviteBean>>

    @POST("api/getAccountInfo")
    fun getAccountInfo(): Observable<ResWrapper<NorralioGardenAct.AccountInfoBean>>
}

interface LiveScreenApi : LiveApi {

    /** [video_type] 1 recommended, 2 following; `data.list` is the page. */
    @FormUrlEncoded
    @POST("api/getShortVideoMainList")
    fun getShortVideoMainList(@Field("page") page: Int, @Field("video_type") video_type: Int = 1): Observable<ResWrapper<ShortVideoBean>>

    /** `data.list` holds the video. */
    @FormUrlEncoded
    @POST("api/shortVideoInfo")
    fun shortVideoInfo(@Field("video_id") video_id: String): Observable<ResWrapper<ShortVideoBean>>

    /** [type] 1 works, 2 liked, 3 private, 4 awaiting review, 5 rejected. */
    @FormUrlEncoded
    @POST("api/mineVideoList")
    fun mineVideoList(@Field("user_id") user_id: String, @Field("type") type: Int, @Field("page") page: Int): Observable<ResWrapper<List<ShortVideoBean>>>

    /** [type] "1" whom I follow, "2" my fans. */
    @FormUrlEncoded
    @POST("api/followList")
    fun followList(
        @Field("type") type: String, @Field("page") page: String, @Field("page_size") page_size: String, @Field("keyword") keyword: String
    ): Observable<ResWrapper<FollowUserListFra.FollowUserListBean>>

    /** [type] "6" all, "4" users, "5" videos. */
    @FormUrlEncoded
    @POST("api/search")
    fun search(@Field("type") type: String, @Field("keyword") keyword: String, @Field("page") page: String): Observable<ResWrapper<SearchResultListFra.SearchResultListBean>>

    @POST("api/getUserRank")
    fun getUserRank(): Observable<ResWrapper<MyGiftAct.UserRankBean>>

    /** [type] "0" all, "1" income, "2" spending. */
    @FormUrlEncoded
    @POST("api/ingotRecord")
    fun ingotRecord(@Field("type") type: String, @Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<GiftListFra.MyGiftBean>>>

    @POST("api/getMyIncome")
    fun getMyIncome(): Observable<ResWrapper<MyIncomeAct.MyIncomeBean>>

    @FormUrlEncoded
    @POST("api/realWithdrawList")
    fun realWithdrawList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<MyIncomeAct.IncomeRecord>>>

    @FormUrlEncoded
    @POST("api/getDividendsList")
    fun getDividendsList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<DividendExplainAct.DividendRecordBean>>>
}
