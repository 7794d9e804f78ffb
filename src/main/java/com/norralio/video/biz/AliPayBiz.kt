/*
 * Runs the Alipay account authorization and binding flow. getAliAuthParam fetches signed
 * parameters from the server, joins them into an auth string and runs the SDK's authV2 on a
 * background thread. The raw result comes back as a Message to mHandler on the main looper, which
 * parses it with AuthResult, stores the auth code in code on success and posts true or false on
 * the "auth_result" bus. bindAlipay then sends whatever is in code, so it only carries a real code
 * after a successful authorization.
 */
package com.norralio.video.biz

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.SPUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.AuthTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.api.newApi

object AliPayBiz {

    /**
     * 阿里授权信息
     */
    var authInfo: String = ""

    /**
     * 阿里授权code
     */
    var code: String = ""

    /**
     * 支付SDK PAY FLAG
     */
    val SDK_PAY_FLAG = 1

    /**
     * 支付SDK AUTH FLAG
     */
    val SDK_AUTH_FLAG = 2

    /**
     * Persisted through SPUtil delegates with defaults false and empty; clearAlipayInfo resets all
     * three.
     */
    var isBind by SPUtil("", false)
    var bindId by SPUtil("", "")
    var nickName by SPUtil("", "")

    /**
     * 获取阿里授权信息
     */
    @JvmStatic
    fun getAliAuthParam(act: BaseActivity) {
        newApi.getAliAuthParam().bindMain(act).normalSub({
            // If the response has no data, nothing runs and no "auth_result" event is posted.
            it.data?.let {
                authInfo =
                    "apiname=${it.apiname}&method=${it.method}&app_id=${it.app_id}" +
                            "&app_name=${it.app_name}&biz_type=${it.biz_type}" +
                            "&pid=${it.pid}&product_id=${it.product_id}&scope=${it.scope}" +
                            "&target_id=${it.target_id}&auth_type=${it.auth_type}" +
                            "&sign_type=${it.sign_type}&sign=${it.sign}"

                // authV2 blocks until the user finishes, so it runs on a new thread and hands its
                // result back through a Message tagged SDK_AUTH_FLAG.
                var r = Runnable {//必须异步调用
                    val authTask = AuthTask(act)// 构造AuthTask 对象
                    val authResult = authTask.authV2(authInfo, true)
                    val msg = Message()
                    msg.what = SDK_AUTH_FLAG
                    msg.obj = authResult
                    mHandler.sendMessage(msg)
                }
                Thread(r).start()
            }
        })
    }

    /**
     * 绑定支付宝
     */
    @JvmStatic
    fun bindAlipay(act: BaseActivity) {
        newApi.bindAlipay(code).bindMain(act).normalSub()
    }

    /**
     * 在主线程接收授权结果并广播
     */
    val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_AUTH_FLAG -> {
                    // Passing true strips surrounding double quotes from the parsed values.
                    val authResult = AuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = authResult.resultStatus

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                            authResult.resultCode,
                            "200"
                        )
                    ) {
                        // code changes only on success, so a failed attempt leaves the previous
                        // code for bindAlipay.
                        code = authResult.authCode
                        LiveEventBus.get("auth_result", Boolean::class.java).post(true)
                        YLog.d(authResult)
                    } else {
                        // 其他状态值则为授权失败
                        LiveEventBus.get("auth_result", Boolean::class.java).post(false)
                        YLog.e(authResult.toString())
                    }
                }
            }
        }
    }

    /**
     * 授权结果解析
     *
     */
    class AuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {
        var resultStatus = ""

        var result = ""
        var memo = ""

        var resultCode = ""
        var authCode = ""
        var alipayOpenId = ""

        init {

            // Only resultStatus, result and memo are read. Missing keys leave the field as "".
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key].toString()
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key].toString()
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key].toString()
                }
            }

            // Example: result "auth_code=\"ab\"&result_code=\"200\"" splits into two parts, giving
            // authCode "ab" and resultCode "200".
            val resultValue = result.split("&")
            for (value in resultValue) {
                if (value.startsWith("alipay_open_id")) {
                    alipayOpenId = removeBrackets(getValue("alipay_open_id=", value), removeBrackets);
                    continue
                }

                if (value.startsWith("auth_code")) {
                    authCode = removeBrackets(getValue("auth_code=", value), removeBrackets);
                    continue
                }

                if (value.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", value), removeBrackets);
                    continue
                }
            }
        }

        /**
         * Removes at most one leading and one trailing double quote. An empty string or
         * remove=false returns the input unchanged.
         */
        private fun removeBrackets(str: String, remove: Boolean): String {
            var value = str
            if (remove && !TextUtils.isEmpty(value)) {
                if (value.startsWith("\"")) {
                    value = value.replaceFirst("\"".toRegex(), "")
                }
                if (value.endsWith("\"")) {
                    value = value.substring(0, value.length - 1);
                }
            }
            return value;
        }

        /**
         * Returns everything after the header's length. Callers first check that data starts with
         * the matching key.
         */
        private fun getValue(header: String, data: String): String {
            return data.substring(header.length, data.length)
        }
    }

    /**
     * 清空支付宝绑定信息
     */
    @JvmStatic
    fun clearAlipayInfo() {
        // Resets the persisted bind state to the same defaults its delegates declare.
        isBind = false
        bindId = ""
        nickName = ""
    }
}
