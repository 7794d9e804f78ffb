/*
 * Retrofit declarations for the video-side backend: every method maps to a POST on a path under
 * the base URL and returns an RxJava Observable that sends nothing until it is subscribed, then
 * emits the server's ResWrapper. Methods with @FormUrlEncoded send their @Field and @FieldMap
 * arguments as form fields, and methods without it post an empty body. The interface keeps no
 * state. Call order is left to the screens, for example commentListNew supplying comment ids that
 * videoLikeNew and commentNew take. MessageFra reaches msgCount through liveApi, and DelFansDia
 * reaches delFollowUser the same way.
 */
package com.norralio.video.api

import a.tlib.utils.retrofit.ResWrapper
import com.norralio.video.model.CommentBean
import com.norralio.video.model.GiftListBean
import com.norralio.video.model.IMKITBean
import com.norralio.video.model.MessageBean
import com.norralio.video.model.NewCommentListBean
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.model.ShortVideoLabelsBean
import com.norralio.video.model.ShortVideoWatch
import com.norralio.video.model.UserBean
import com.norralio.video.model.WithdrawBean
import com.norralio.video.ui.user.act.DividendExplainAct
import com.norralio.video.ui.user.act.MyGiftAct
import com.norralio.video.ui.user.act.MyIncomeAct
import com.norralio.video.ui.user.fra.FollowUserListFra
import com.norralio.video.ui.user.fra.GiftListFra
import com.norralio.video.ui.video.fra.SearchResultListFra
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The backend's video, comment, follow, message, search, gift and income calls.
 */
interface LiveApi {

    /** Code 321735: another device holds the IM login; [is_force] 1 takes it over. */
    @FormUrlEncoded
    @POST("api/loginIM")
    fun loginIM(@Field("is_force") is_force: Int): Observable<ResWrapper<IMKITBean>>

    /** The profile of [user_id] as the logged-in user sees it; an empty id is the user's own. */
    @FormUrlEncoded
    @POST("api/mineInfo")
    fun mineInfo(@Field("user_id") user_id: String?): Observable<ResWrapper<UserBean>>

    /**
     * Reports a play of [video_id]; the reply is typed Any, so a caller learns only whether the
     * request succeeded.
     */
    @FormUrlEncoded
    @POST("api/statisticsPlay")
    fun statisticsPlay(@Field("video_id") video_id: String): Observable<ResWrapper<Any>>

    /** Today's watch-task step, 1 to 5. */
    @FormUrlEncoded
    @POST("api/videoProgress")
    fun videoProgress(@Field("current_progress") current_progress: Int): Observable<ResWrapper<Any>>

    @POST("api/videoWatchProgress")
    fun videoWatchProgress(): Observable<ResWrapper<ShortVideoWatch>>

    /**
     * Another body-less POST; the labels come back whole in one ShortVideoLabelsBean, with no
     * paging.
     */
    @POST("api/getShortVideoLabels")
    fun getShortVideoLabels(): Observable<ResWrapper<ShortVideoLabelsBean>>

    @FormUrlEncoded
    @POST("api/uploadShortVideoInfo")
    fun uploadShortVideoInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ResWrapper<Any>>

    /**
     * Differs from shortVideoUnTop only in path, and the client keeps no flag for it, so the
     * screen must choose which of the two to call.
     */
    @FormUrlEncoded
    @POST("api/shortVideoTop")
    fun shortVideoTop(@Field("video_id") video_id: String): Observable<ResWrapper<Any>>

    /**
     * Sends the same single field as shortVideoTop; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/shortVideoUnTop")
    fun shortVideoUnTop(@Field("video_id") video_id: String): Observable<ResWrapper<Any>>

    /**
     * [is_secret] goes into the form as decimal text, for example 1 becomes is_secret=1.
     */
    @FormUrlEncoded
    @POST("api/shortVideoSetSecret")
    fun shortVideoSetSecret(@Field("video_id") video_id: String, @Field("is_secret") is_secret: Int): Observable<ResWrapper<Any>>

    /**
     * Sends only [video_id]; the untyped reply carries success or failure and no data.
     */
    @FormUrlEncoded
    @POST("api/setBlock")
    fun setBlock(@Field("video_id") video_id: String): Observable<ResWrapper<Any>>

    /** Toggles the like of the video, or of its comment [comment_id]. */
    @FormUrlEncoded
    @POST("api/videoLikeNew")
    fun videoLikeNew(@Field("video_id") video_id: String, @Field("comment_id") comment_id: String? = null): Observable<ResWrapper<Any>>

    /** Comments from offset [start]: top level when [parent_id] is 0, else its replies. */
    @FormUrlEncoded
    @POST("api/commentListNew")
    fun commentListNew(
        @Field("video_id") video_id: String, @Field("comment_id") comment_id: Int, @Field("parent_id") parent_id: Int,
        @Field("start") start: Int, @Field("size") size: Int
    ): Observable<ResWrapper<NewCommentListBean>>

    /** [comment_id] "0" for a top-level comment; [at_user_ids] "12,34," or "". Answers the new comment first. */
    @FormUrlEncoded
    @POST("api/commentNew")
    fun commentNew(
        @Field("video_id") video_id: String, @Field("content") content: String,
        @Field("comment_id") comment_id: String, @Field("at_user_ids") at_user_ids: String
    ): Observable<ResWrapper<List<NewCommentListBean.NewCommentBean>>>

    /**
     * When [parent_id] is left null, Retrofit omits that field instead of sending it empty. Pages
     * are chosen by number here, unlike commentListNew, which takes an offset and a size.
     */
    @FormUrlEncoded
    @POST("api/commentList")
    fun commentList(
        @Field("video_id") video_id: String, @Field("page") page: Int, @Field("parent_id") parent_id: Int? = null
    ): Observable<ResWrapper<CommentBean>>

    /**
     * [comment_id] is an Int here, while commentNew takes a String; both reach the form as the
     * same decimal text.
     */
    @FormUrlEncoded
    @POST("api/delComment")
    fun delComment(@Field("comment_id") comment_id: Int): Observable<ResWrapper<Any>>

    /**
     * Paired with unFollowAnchor; both send just [user_id] and return no data, so the caller
     * updates its own follow state.
     */
    @FormUrlEncoded
    @POST("api/followAnchor")
    fun followAnchor(@Field("user_id") user_id: String): Observable<ResWrapper<Any>>

    /**
     * Sends the same single field as followAnchor; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/unFollowAnchor")
    fun unFollowAnchor(@Field("user_id") user_id: String): Observable<ResWrapper<Any>>

    /** Removes the fan [user_id]. */
    @FormUrlEncoded
    @POST("api/delFollowUser")
    fun delFollowUser(@Field("user_id") user_id: String): Observable<ResWrapper<Any>>

    /** [branch] 10 comments, 11 likes, 12 @me, 14 follows. */
    @FormUrlEncoded
    @POST("api/fastMsgList")
    fun fastMsgList(@Field("branch") branch: Int, @Field("page") page: Int, @Field("size") size: Int = 10): Observable<ResWrapper<List<MessageBean>>>

    /**
     * Marks one message read on the server only; unread totals change on screen only when msgCount
     * is called again.
     */
    @FormUrlEncoded
    @POST("api/readSingleMsg")
    fun readSingleMsg(@Field("push_id") push_id: String): Observable<ResWrapper<Any>>

    /**
     * Body-less POST; the whole gift catalogue comes back in one GiftListBean.
     */
    @POST("api/giftList")
    fun giftList(): Observable<ResWrapper<GiftListBean>>

    /** [password] is the payment password. */
    @FormUrlEncoded
    @POST("api/sendGift")
    fun sendGift(
        @Field("gift_id") gift_id: String, @Field("num") num: String,
        @Field("video_id") video_id: String, @Field("password") password: String
    ): Observable<ResWrapper<Any>>

    /** Exchanges ingots for [jinbao] 金宝; answers `arrival_time`. */
    @FormUrlEncoded
    @POST("api/withdrawToExchange")
    fun withdrawToExchange(@Field("jinbao") jinbao: String): Observable<ResWrapper<Map<String, String>>>

    /**
     * Takes no page parameter, so the client cannot ask for later pages of records.
     */
    @POST("api/withdrawRecord")
    fun withdrawRecord(): Observable<ResWrapper<List<WithdrawBean>>>

    /** The unread count of each message branch (branch, unread_count). */
    @POST("api/msgCount")
    fun msgCount(): Observable<ResWrapper<List<MessageBean>>>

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

    /**
     * The reply type is nested in MyGiftAct, so changing that class changes how this response is
     * parsed.
     */
    @POST("api/getUserRank")
    fun getUserRank(): Observable<ResWrapper<MyGiftAct.UserRankBean>>

    /** [type] "0" all, "1" income, "2" spending. */
    @FormUrlEncoded
    @POST("api/ingotRecord")
    fun ingotRecord(@Field("type") type: String, @Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<GiftListFra.MyGiftBean>>>

    /**
     * The reply is parsed into MyIncomeAct.MyIncomeBean, a type defined inside the activity.
     */
    @POST("api/getMyIncome")
    fun getMyIncome(): Observable<ResWrapper<MyIncomeAct.MyIncomeBean>>

    /**
     * page and page_size are Strings, so callers pass numbers as text, for example page "1" and
     * page_size "10".
     */
    @FormUrlEncoded
    @POST("api/realWithdrawList")
    fun realWithdrawList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<MyIncomeAct.IncomeRecord>>>

    /**
     * Paged the same way as realWithdrawList; the rows are parsed into a type nested in
     * DividendExplainAct.
     */
    @FormUrlEncoded
    @POST("api/getDividendsList")
    fun getDividendsList(@Field("page") page: String, @Field("page_size") page_size: String): Observable<ResWrapper<List<DividendExplainAct.DividendRecordBean>>>
}
