/*
 * Runs real-name verification from a name and an ID number entered by the user. On tap, the inputs
 * and the device meta info go to initSmartVerify, whose returned certify_id starts a face check.
 * If the face check returns code 1000, the same id and inputs go to certification. On success it
 * marks the user as authenticated, posts a refresh event and restarts the main screen. Each
 * failing step shows an error toast.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.isEmpty
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import com.aliyun.identity.platform.api.IdentityPlatform
import com.google.android.material.textfield.TextInputEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.UserBiz
import com.norralio.video.ui.main.MainActivity

class AuthenticationAct : BaseActivity() {

    override val layoutId: Int = R.layout.act_authentication

    override fun initView() {
        setTitle("实名认证")

        titleBar!!.setBarColor(R.color.translucent)

        //获取认证控制服务
        IdentityPlatform.getInstance().install(this)

        setClick()
    }

    private fun setClick() {
        findViewById<RTextView>(R.id.tv_next).setSingClick {
            val nameStr = findViewById<TextInputEditText>(R.id.et_name).text.toString()
            val idNumberStr = findViewById<TextInputEditText>(R.id.et_id_number).text.toString()
            // Read on every tap, before the empty check, so it is fetched even when validation
            // fails.
            val metaInfo = IdentityPlatform.getMetaInfo(this@AuthenticationAct)

            // The check runs on the edit views themselves, not on the strings read above.
            if (findViewById<TextInputEditText>(R.id.et_name).isEmpty() || findViewById<TextInputEditText>(
                    R.id.et_id_number
                ).isEmpty()
            ) {
                ToastUtil.error("姓名和身份证号不能为空")
            } else {
                newApi.initSmartVerify(nameStr, idNumberStr, metaInfo)
                    .bindMain(this@AuthenticationAct)
                    .normalSub({
                        // When data is null or has no certify_id, nothing further happens and no
                        // message is shown.
                        var data = it.data
                        if (data != null) {
                            YLog.d(data["certify_id"])
                            val certifyId = data!!["certify_id"]
                            if (certifyId != null) {
                                IdentityPlatform.getInstance().faceVerify(
                                    certifyId, null
                                ) {
                                    // Only code 1000 leads to the second request; any other code
                                    // shows the failure toast.
                                    if (1000 == it!!.code) {
                                        newApi.certification(certifyId, nameStr, idNumberStr)
                                            .bindMain(this@AuthenticationAct)
                                            .normalSub({
                                                UserBiz.isAuth = true
                                                // Posts null on the mine_refresh channel so that
                                                // listeners on it reload.
                                                LiveEventBus.get<Any?>("mine_refresh")
                                                    .post(null)
                                                ToastUtil.success("认证成功！")
                                                // startClean is called after the flag and event are
                                                // set, so those changes are in place before the main
                                                // screen is restarted.
                                                MainActivity.startClean(act)
                                            }, {
                                                ToastUtil.error("认证失败！")
                                            })
                                    } else {
                                        ToastUtil.error("认证失败！")
                                    }
                                    // The face-check callback returns true on every path, success
                                    // or failure.
                                    return@faceVerify true
                                }
                            }
                        }
                    }, {
                        // Any failure of initSmartVerify shows this format message, whatever its
                        // cause.
                        ToastUtil.error("格式校验错误！")
                    })
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    AuthenticationAct::class.java,
                )
            )
        }
    }
}
