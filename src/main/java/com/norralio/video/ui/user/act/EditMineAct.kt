/*
 * Shows and edits the current user's profile: on start it fetches the user info from newApi, fills
 * the views, and keeps the description and the AliPayBiz binding fields. Each row opens a picker,
 * dialog or editor screen. Those screens report back through onActivityResult: request code 0 for
 * the nickname, 1 for the introduction, or the picture selector's code for the avatar. A picked
 * avatar is previewed locally, uploaded, then committed as headimgurl, and the screen closes once
 * that commit succeeds.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.RequestMultipartBody
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.app.Activity
import android.content.Intent
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.biz.AliPayBiz
import com.norralio.video.biz.PictureSelectorBiz
import com.norralio.video.ui.user.dialog.AddressSelectDia
import com.norralio.video.ui.user.dialog.BirthAndConstellationSelectDia
import com.norralio.video.ui.user.dialog.GenderSelectDia
import kotlinx.android.synthetic.main.act_edit_mine.*
import okhttp3.MultipartBody
import java.io.File
import java.util.LinkedHashMap

class EditMineAct : BaseActivity() {
    override val layoutId: Int = R.layout.act_edit_mine

    private var nickName: String = ""
    private var avatarUrl: String = ""
    private var description: String = ""

    override fun initView() {
        setTitle("编辑个人资料", 1)

        setClick()

        // The loading state is cleared only in the success callback of loadData.
        lv.showLoading()
        loadData()
    }

    private fun loadData() {
        newApi.getUserInfo().bindMain(this).normalSub {
            lv.showContent()

            it.data?.apply {
                GlideUtil.load(this@EditMineAct, headimgurl, iv_avatar)
                tv_nickname.text = nickname
                // Sex codes 1 and 2 get their own labels; any other value falls to the third
                // label.
                tv_gender.text = when (sex) {
                    1 -> "男"
                    2 -> "女"
                    else -> "未知"
                }
                tv_birth_constellation.text = "$birthday $constellation"
                tv_address.text = "$province_name $city_name $district_name"
                // Kept so the introduction editor opens with the current text; it is not shown on
                // this screen.
                this@EditMineAct.description = this.description

                // Stored on the shared AliPayBiz object, so other code reading it sees the binding
                // loaded here.
                AliPayBiz.bindId = alipay_bind_id
                AliPayBiz.nickName = alipay_nick_name
            }
        }
    }


    companion object {
        /**
         * Extra keys used to read the nickname and introduction results in onActivityResult; the
         * private setter means only this class can change them.
         */
        var NAME = "name"
            private set
        var DESCRIPTION = "description"
            private set

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, EditMineAct::class.java))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results leave every field unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            0 -> {
                // Request code 0 matches NicknameAct.start in setClick; a missing or empty name is
                // ignored, and an unchanged one does nothing.
                if (!data!!.getStringExtra(NAME).isNullOrEmpty()) {
                    if (nickName != data!!.getStringExtra(NAME)) {
                        nickName = data!!.getStringExtra(NAME).toString()
                        tv_nickname.text = nickName
                        val body = LinkedHashMap<String, Any>()
                        body["nick_name"] = nickName
                    }
                }
            }
            1 -> {
                if (!data!!.getStringExtra(DESCRIPTION).isNullOrEmpty()) {
                    // Only the local copy changes; it is passed to EditMineIntroductionAct the
                    // next time that row is tapped.
                    if (description != data!!.getStringExtra(DESCRIPTION)) {
                        description = data!!.getStringExtra(DESCRIPTION).toString()
                    }
                }
            }
            // result of the avatar picker
            PictureConfig.CHOOSE_REQUEST -> {
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.size > 0) {
                    // Only the first selected item is used; the compressed file is preferred,
                    // otherwise the cropped file.
                    val path = if (selectList[0].isCompressed) {
                        selectList[0].compressPath
                    } else {
                        selectList[0].cutPath
                    }
                    GlideUtil.load(this, path, iv_avatar)
                    setImage(path)
                }
            }
        }
    }

    private fun setClick() {
        ll_avatar.setSingClick {
            PictureSelectorBiz.setUserHead(this)
        }
        ll_nickname.setSingClick {
            NicknameAct.start(this, 0)
        }
        ll_gender.setSingClick {
            // These dialog callbacks only set the on-screen text.
            GenderSelectDia.newInstance().show(supportFragmentManager).apply {
                selectOk {
                    this@EditMineAct.tv_gender.text = it
                }
            }
        }
        ll_constellation.setSingClick {
            BirthAndConstellationSelectDia.newInstance().show(supportFragmentManager).apply {
                selectOk { birthday, constellation ->
                    this@EditMineAct.tv_birth_constellation.text = "$birthday $constellation"
                }
            }
        }
        ll_address.setSingClick {
            AddressSelectDia.newInstance().show(supportFragmentManager).apply {
                selectOk {
                    this@EditMineAct.tv_address.text = it
                }
            }
        }

        ll_introduction.setSingClick {
            EditMineIntroductionAct.start(this, 1, description)
        }

    }

    fun setImage(file: String) {
        val parts: List<MultipartBody.Part> =
            RequestMultipartBody.create().putImg("file", System.currentTimeMillis().toString() + file, File(file)).build()
        newApi.uploadSingleImage(parts).bindMain(this).normalSub {
            if (it.data != null) {
                it.data?.let { img_urls ->
                    if (img_urls.size >= 1) {
                        avatarUrl = img_urls[0]
                        Glide.with(this).load(img_urls[0]).into(iv_avatar)

                        commitUserInfo(avatarUrl)
                    }
                }
            }
        }
    }

    private fun commitUserInfo(avatarUrl: String) {
        val body = RequestMap.create().put("headimgurl", avatarUrl).build()
        newApi.commitEditInfo(body).bindMain(this).normalSub {
            // The screen closes after any successful commit, so choosing an avatar ends this
            // screen.
            finish()
        }
    }
}
