/*
 * Receives WeChat login and share callbacks: ShareBiz.wxapi reads the launching intent and calls
 * onResp with this activity as the handler. On a successful login, the auth code is exchanged for
 * a token, the token is used to fetch the user profile, and the profile is posted as a map on the
 * "wx_author" event. A successful share posts on "wx_share_success". Every response closes the
 * activity.
 */
package com.norralio.video.wxapi

import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.getOtherApi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.norralio.video.biz.ShareBiz

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Compared against baseResp.type to tell a login response from a share response; an ERR_OK
     * response of any other type posts nothing.
     */
    private val RETURN_MSG_TYPE_LOGIN = 1//登录
    private val RETURN_MSG_TYPE_SHARE = 2//分享

    /**
     * Assigned only in the profile request's success callback, so it stays null until that chain
     * completes.
     */
    var map: Map<String, Any?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShareBiz.wxapi?.handleIntent(intent, this)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps later getIntent() calls in step with the one just handled;
        // the activity then closes.
        setIntent(intent)
        ShareBiz.wxapi?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(baseReq: BaseReq) {
    }

    //微信返回的结果回调
    override fun onResp(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (baseResp.type == this.RETURN_MSG_TYPE_LOGIN) {
                    // The cast relies on type 1 being treated as an auth response. The code is
                    // first exchanged for access_token and openid, which flatMap passes to the
                    // profile request, all on an io thread.
                    getOtherApi().getWXAuth("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", (baseResp as SendAuth.Resp).code, "authorization_code")
                            .subscribeOn(Schedulers.io())
                            .flatMap {
                                return@flatMap getOtherApi().getWXInfo(it.access_token, it.openid)
                            }.observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                map = RequestMap.create()
                                        .put("openid", it.openid)
                                        .put("unionid", it.unionid)
                                        .put("nickname", it.nickname)
                                        .put("sex", it.sex)
                                        .put("headimgurl", it.headimgurl)
                                        .put("country", it.country)
                                        .put("province", it.province)
                                        .put("city", it.city)
                                        .put("source", 2)
                                        .build()

                                LiveEventBus.get("wx_author", Map::class.java).post(map)
                            }, {
                                ToastUtil.normal("失败")
                            })
                } else if (baseResp.type == this.RETURN_MSG_TYPE_SHARE) {
                    LiveEventBus.get<Any?>("wx_share_success").post(0)
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ToastUtil.normal("已取消")
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                ToastUtil.normal("取消授权")
            }
            BaseResp.ErrCode.ERR_COMM -> {
                ToastUtil.normal("失败")
            }
        }
        // Runs as soon as the request chain is started, so the activity closes before the profile
        // arrives and results reach listeners only through the event bus. Error codes other than
        // the four handled close without a toast.
        finish()
    }
}
