/*
 * Receives WeChat payment results, dismisses the progress dialog and reports the outcome as a
 * Boolean on the "pay_result" event before closing.
 */
package com.norralio.video.wxapi

import a.tlib.utils.ProgressDiaUtil
import a.tlib.utils.ToastUtil

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.norralio.video.biz.ShareBiz

class WXPayEntryActivity : FragmentActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ShareBiz.wxapi must already be set when this activity starts; if it is null, the !!
        // throws.
        ShareBiz.wxapi!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        ShareBiz.wxapi!!.handleIntent(intent, this)
    }

    //微信向本应用发送请求时回调
    override fun onReq(req: BaseReq?) {
        // The dialog is also dismissed here, so it closes whether WeChat sends a request or a
        // response.
        ProgressDiaUtil.dismiss()
    }

    //微信支付返回的结果回调
    override fun onResp(baseResp: BaseResp?) {
        ProgressDiaUtil.dismiss()
        val errCode = baseResp!!.errCode
        // Any code other than ERR_OK, cancellation included, counts as a failure and posts false.
        if (errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.error("支付失败")
            LiveEventBus.get("pay_result", Boolean::class.java).post(false)
        } else {
            ToastUtil.success("支付成功")
            LiveEventBus.get("pay_result", Boolean::class.java).post(true)
        }
        finish()
    }
}
