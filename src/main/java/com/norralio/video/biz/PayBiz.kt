/*
 * Starts in-app payments through the WeChat and Alipay SDKs from order strings the caller passes
 * in. Each pay method first rejects a null or empty order string, and then a missing client app,
 * with an error toast. It then does the SDK work on an IO coroutine. The WeChat path only parses
 * Prepay JSON and sends a PayReq. The Alipay path waits for payV2 and parses its map with
 * ZFBPayResult; back on the main thread it dismisses the progress dialog, shows a toast and posts
 * true or false on the "pay_result" LiveEventBus channel.
 */
package com.norralio.video.biz

import a.tlib.LibApp
import a.tlib.logger.YLog
import a.tlib.utils.ProgressDiaUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.gson.GsonUtil
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.norralio.video.model.Prepay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object PayBiz {
    @JvmStatic
    fun hasInstallZFB():Boolean{
        // Probes for the alipays URI scheme: resolveActivity returns null when no installed
        // activity can handle this VIEW intent, so a non-null component is taken to mean the
        // client is present.
        val intent = Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startApp"))
        val comp = intent.resolveActivity(LibApp.app.packageManager)
        return comp != null
    }

    @JvmStatic
    fun hasInstallWX():Boolean{
        return ShareBiz.wxapi.isWXAppInstalled
    }

    @JvmStatic
    fun payWX(request: String?) {
        YLog.d(request)
        if(request.isNullOrEmpty()){
            ToastUtil.error("支付异常")
            return
        }
        if(!hasInstallWX()){
            ToastUtil.error("您还没有安装微信")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The request must be Prepay JSON. Each field is copied one-to-one into PayReq;
            // package needs backticks because it is a Kotlin keyword.
            val prepay = GsonUtil.toBean(request, Prepay::class.java)
            val payReq:PayReq = PayReq()
            payReq.appId = prepay.appid
            payReq.partnerId = prepay.partnerid
            payReq.prepayId = prepay.prepayid
            payReq.packageValue = prepay.`package`
            payReq.nonceStr = prepay.noncestr
            payReq.timeStamp = prepay.timestamp
            payReq.sign = prepay.sign
            ShareBiz.wxapi.sendReq(payReq)
        }
    }

    @JvmStatic
    fun payZFB(act: FragmentActivity, prepay: String?) {
        YLog.d(prepay)
        if(prepay.isNullOrEmpty()){
            ToastUtil.error("支付异常")
            return
        }
        if(!hasInstallZFB()){
            ToastUtil.error("您还没有安装支付宝")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val alipay = PayTask(act)
            // payV2 blocks until the user finishes or leaves the payment screen, which is why this
            // runs on Dispatchers.IO. The returned map is expected to hold resultStatus, result
            // and memo.
            val result: Map<String, String> = alipay.payV2(prepay, true)
            val payResult = ZFBPayResult(result)
            val message = payResult.result
            val resultStatus = payResult.resultStatus

            // The dialog, the toasts and the event post all touch UI or observers, so they are
            // moved to the main thread. Each branch below posts one Boolean to pay_result.
            GlobalScope.launch(Dispatchers.Main) {
                ProgressDiaUtil.dismiss()
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Expects result to be a JSON object. getJSONObject throws if
                    // alipay_trade_app_pay_response is absent, so the success toast and the true
                    // post depend on that key.
                    val json = JSONObject(message)
                    val data = json.getJSONObject("alipay_trade_app_pay_response")
                    data?.let {
                        if(it.has("out_trade_no")){
                            val orderid = it.getString("out_trade_no")
                        }
                    }

                    ToastUtil.success("支付成功")
                    //事件监听支付结果
                    LiveEventBus.get("pay_result",Boolean::class.java).post(true)
                } else {
                    //事件监听支付结果
                    LiveEventBus.get("pay_result",Boolean::class.java).post(false)
                    ToastUtil.error("支付失败")
                }
            }

        }
    }

    /**
     * Picks the three known keys out of the raw payV2 map and ignores every other key. A key that
     * is not present, or a null map, leaves its property null. For example, {resultStatus=9000,
     * extra=1} gives resultStatus "9000" with result and memo null, and toString prints
     * resultStatus={9000};memo={null};result={null}.
     */
    class ZFBPayResult(rawResult: Map<String, String>?) {
        var resultStatus: String? = null
            private set
        var result: String? = null
            private set
        var memo: String? = null
            private set

        override fun toString(): String {
            return "resultStatus={" + resultStatus + "};memo={" + memo +
                    "};result={" + result + "}"
        }

        init {
            if (rawResult != null) {
                for (key in rawResult.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult[key]
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult[key]
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult[key]
                    }
                }
            }
        }
    }
}
