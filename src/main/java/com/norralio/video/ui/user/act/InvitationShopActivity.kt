/*
 * Shows a shop's phone number, invitation code and name, which are passed in by start. Tapping the
 * invitation button binds that code through newApi.bindSuperior, then shows a toast and closes.
 * The screen must be launched through start, because initView requires both extras.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity
import android.view.View

import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.model.ShopCodeInfoBean

import kotlinx.android.synthetic.main.activity_invitation_shop.*

class InvitationShopActivity : BaseActivity() {
    override var layoutId = R.layout.activity_invitation_shop
    lateinit var data: ShopCodeInfoBean
    companion object {
        val SHOP_INFO = "name"
        val CODE = "code"
        /**
         * Puts the bean under SHOP_INFO and the code under CODE, the two keys that initView reads
         * back.
         */
        fun start(act: Activity, shopInfo: ShopCodeInfoBean, code: String) {
            act.startActivity(IntentUtil.createIntent(act, InvitationShopActivity::class.java,
                    SHOP_INFO to shopInfo, CODE to code))
        }
    }

    override fun initView() {
        setTitle("")
        // The !! throws if the CODE extra is absent, so launching this activity without start
        // crashes here.
        shop_code = intent.getStringExtra(CODE)!!
        // The SHOP_INFO extra carries the whole ShopCodeInfoBean. A missing or differently typed extra
        // makes this cast throw.
        data = intent.extras?.get(SHOP_INFO) as ShopCodeInfoBean
        if (!StringUtils.isEmpty(data.toString())) {
            tv_phone_no.text = "手机号码：" + data.mobile_phone
            tv_shop_code.text = shop_code
            // An empty shop name still fills the row, using a placeholder after the label.
            if (!StringUtils.isEmpty(data.shop_name)) {
                tv_shop_name.text = "店铺名称：" + data.shop_name
            } else {
                tv_shop_name.text = "店铺名称：" + "暂未填写"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_invitation -> {
                newApi.bindSuperior(shop_code, "0").bindMain(this).normalSub {
                    ToastUtil.normal("绑定成功")
                    finish()
                }
            }
        }
    }

    // Starts empty and is replaced in initView. onClick sends whatever value it holds.
    var shop_code = ""


}
