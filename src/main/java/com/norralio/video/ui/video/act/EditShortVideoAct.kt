/*
 * Lets the user describe a recorded short video and publish it with a caption of up to 50
 * characters, labels loaded from the server, an optional place taken from the last known location,
 * and a public or private flag. The video result and its length arrive as intent extras from
 * start. Without them, the cover acts as a button that opens PostVideoDia, and publishing is
 * refused. The click handlers fill lng, lat, province, city and isSecret, and uploadShortVideoInfo
 * reads them once. A cover image picked later comes back through onActivityResult, is uploaded,
 * and its returned URL replaces the cover held in videoBean.
 */
package com.norralio.video.ui.video.act

import a.tlib.LibApp
import a.tlib.base.BaseActivity
import a.tlib.utils.LocationUtils
import a.tlib.utils.getcolor
import a.tlib.utils.RxTextTool
import a.tlib.utils.ToastUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.isNotNullEmpty
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.RequestMultipartBody
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.commonDialog.MsgDialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.Toast

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.api.newApi
import com.norralio.video.model.ChooseGoodsBean
import com.norralio.video.model.LabelsBean
import com.norralio.video.ui.video.dia.PostVideoDia

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.act_edit_short_video.*

/**
 * 编辑短视频
 */
class EditShortVideoAct : BaseActivity() {

    // Source of goods_ids. This class only reads it, so unless something outside fills it, it
    // stays empty and goods_ids is sent as an empty string.
    var goodsList = arrayListOf<ChooseGoodsBean.Product>()
    // Upload result that supplies the cover URL, play URL and video id. While it is null,
    // publishing is blocked. Its coverURL is overwritten after a new cover is uploaded.
    var videoBean: TXUGCPublishTypeDef.TXPublishResult? = null
    // Sent as length. A value of 0 counts as "no video" both when the screen opens and when
    // publishing.
    var videoTime: Int = 0

    // Coordinates and region are held as strings and stay empty until a place is chosen. The clear
    // action on the location row resets all four to empty.
    var lng = ""
    var lat = ""
    var city = ""
    var province = ""
    // Sent unchanged as is_secret. Only the switch listener changes it.
    var isSecret = "0"//0: 公开 1: 隐私

    override val layoutId: Int = R.layout.act_edit_short_video

    companion object {
        val VIDEOBEAN = "videoBean"
        val VIDEOTIME = "videoTime"
        /**
         * Request code that onActivityResult accepts for cover image picks.
         */
        val REQUEST_CODE = 1

        @JvmStatic
        fun start(act: Activity, videoBean: TXUGCPublishTypeDef.TXPublishResult, videoTime: Int = 0) {
            act.startActivity(
                IntentUtil.createIntent(
                    act, EditShortVideoAct::class.java,
                    VIDEOBEAN to videoBean,
                    VIDEOTIME to videoTime
                )
            )
        }

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, EditShortVideoAct::class.java))
        }
    }

    override fun initView() {
        setTitle("短视频", 1)
        // Placeholder mode is chosen only when both extras are missing. Any other combination
        // takes the else branch and reads the extras as given.
        if (intent.getSerializableExtra(VIDEOBEAN) == null && intent.getIntExtra(VIDEOTIME, 0) == 0) {
            iv_short_video_cover.setImageResource(R.drawable.ic_load_video)
            tv_edit_short_video_cover.gone(true)
            iv_short_video_cover.setSingClick {
                PostVideoDia.newInstance()
                    .show(supportFragmentManager)
            }
        } else {
            videoBean = intent.getSerializableExtra(VIDEOBEAN) as TXUGCPublishTypeDef.TXPublishResult
            videoTime = intent.getIntExtra(VIDEOTIME, 0)
            GlideUtil.load(this, videoBean?.coverURL, iv_short_video_cover)
        }
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text over 50 characters is flagged but not cut. For example, 51 characters shows
                // "51/50" in red, and a toast appears on every further edit. The publish button is
                // enabled by any non-empty text, including text over the limit.
                val length = s!!.length
                if (length > 50) {
                    tv_text_size?.text = RxTextTool.getBuilder(length.toString())
                        .setTextColor(getcolor(R.color.red))
                        .append("/50")
                        .create()
                    ToastUtil.normal("最多输入50个文字")
                } else
                    tv_text_size?.text = RxTextTool.getBuilder(length.toString())
                        .setTextColor(getcolor(R.color.color_111111))
                        .append("/50")
                        .create()
                tv_publish.isEnabled = s.length > 0
            }
        })

        // The label reflects the location setting at this moment. It is checked again only when
        // the row or the clear icon is tapped.
        if (LocationUtils.locationEnabled(this))
            tv_location?.text = "添加地址"
        else
            tv_location?.text = "去授权"
        loadLabelsList()
        clickEvent()
    }

    override fun leftClick() {
        // Asks before leaving. Only the left choice finishes the screen, which discards the
        // unpublished edits.
        MsgDialog.init(supportFragmentManager)
            .setTitle("\n是否取消发布？\n")
            .setLeft("确认退出", { finish() })
            .setRight("继续编辑", { })
            .setCancelableOutside(true)
            .show()
    }

    private fun loadLabelsList() {
        // Labels load asynchronously, and each one shows its tag_name. getLabelIds later reads the
        // selected entries back as LabelsBean.
        liveApi.getShortVideoLabels().bindMain(this).normalSub(onSuccess = {
            it.data?.let { data ->
                lv_labels?.setLabels(data.tag_list) { label, position, entity ->
                    entity.tag_name
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun clickEvent() {
        tv_edit_short_video_cover?.setSingClick { //修改封面
            PostVideoDia.newInstance()
                .show(supportFragmentManager)
        }
        // If location is enabled, the place is read at once. Otherwise the permission request runs
        // first, and a grant leads to the same read.
        rv_location?.setSingClick {
            if (LocationUtils.locationEnabled(this))
                setLocationInfo()
            else
                openLocationPermission()
        }
        tv_publish?.setSingClick {   //发布
            // Publishing needs both a bean and a non-zero length.
            if (videoBean == null || videoTime == 0)
                showNormalToast("请上传视频!", Toast.LENGTH_SHORT, Gravity.CENTER)
            else
                uploadShortVideoInfo()
        }
        //地址右边
        iv_location_right?.setSingClick {
            // Clears the chosen place: the arrow icon and the prompt text come back, and the four
            // location fields are emptied, so the upload sends empty strings for them.
            iv_location_right?.run { setImageResource(R.drawable.ic_edit_short_video_right) }
            tv_location?.text = if (LocationUtils.locationEnabled(this)) "选择地址" else "去授权"
            lng = ""
            lat = ""
            province = ""
            city = ""
        }
        // Only a toggle updates the label and isSecret. Until the switch is toggled, the upload
        // sends the initial "0".
        switch_secret.setOnCheckedChangeListener {
            if (it) {
                tv_secret.text = "私密"
                isSecret = "1"
            } else {
                tv_secret.text = "公开"
                isSecret = "0"
            }
        }
    }

    /**
     * 开启定位权限
     */
    private fun openLocationPermission() {
        XXPermissions.with(this)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .permission(Permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermission {
                // Reads the location on any grant, even when isAll is false and only one of the
                // two permissions was given.
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                    setLocationInfo()
                }

                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    // When quick is true, the user is sent to this app's system settings page.
                    // Otherwise only a failure toast is shown.
                    if (quick) {
                        ToastUtil.normal("请在设置中开启定位权限")
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", act.packageName, null)
                        // Request code 0 is not REQUEST_CODE, so onActivityResult ignores the
                        // return from settings. Location is not read again until the row is
                        // tapped.
                        act.startActivityForResult(intent, 0)
                    } else {
                        ToastUtil.normal("获取定位权限失败")
                    }
                }
            })
    }

    private fun setLocationInfo() {
        // If there is no last known location, nothing happens: no toast appears, and the fields
        // keep their previous values.
        val location = LocationUtils.getLastKnownLocation()
        location?.let {
            lng = it.longitude.toString()
            lat = it.latitude.toString()
            val geoCoder = Geocoder(LibApp.app, Locale.getDefault())
            // At most one result is requested, and only the first address is used. The lookup is
            // network I/O, so it runs off the main thread. It is not disposed with the screen: a
            // failure after the screen closed still ends at the toast, not at RxJava's global
            // error handler. If the list is empty or the lookup fails, lng and lat are already set
            // but province and city keep their old values.
            Observable.fromCallable {
                geoCoder.getFromLocation(
                    it.latitude,
                    it.longitude,
                    1
                )
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ addressList ->
                if (addressList.isNotEmpty()) {
                    val address = addressList[0]
                    // Province and city are joined with no separator in the label but stored
                    // separately for upload; either may be missing from the address.
                    tv_location?.text = RxTextTool.getBuilder("")
                        .append(address.adminArea.orEmpty() + address.locality.orEmpty())
                        .setTextColor(getcolor(R.color.c_333))
                        .create()
                    // The close icon marks that a place is chosen. Tapping it runs the reset in
                    // clickEvent.
                    iv_location_right?.setImageResource(R.drawable.ic_edit_short_video_close)
                    province = address.adminArea.orEmpty()
                    city = address.locality.orEmpty()
                }
            }, { ToastUtil.normal("获取地址失败") })
        }
    }

    private fun uploadShortVideoInfo() {
        // title is the caption exactly as typed and may exceed 50 characters. tag_ids and
        // goods_ids are the comma strings built below. The location fields are empty strings when
        // no place was chosen.
        val params = RequestMap.create()
            .put("title", et_content?.text.toString())
            .put("cover_url", videoBean?.coverURL)
            .put("play_url", videoBean?.videoURL)
            .put("tag_ids", getLabelIds())
            .put("goods_ids", getGoodsIds())
            .put("lng", lng)
            .put("lat", lat)
            .put("tencent_video_id", videoBean?.videoId)
            .put("length", videoTime)
            .put("province", province)
            .put("city", city)
            .put("is_secret", isSecret)
            .build()
        // With showErrorToast off, the message toast in onMsgError is the only error feedback. On
        // success, the screen closes.
        liveApi.uploadShortVideoInfo(params).bindMain(this).normalSub(onSuccess = {
            ToastUtil.normal("发布成功")
            finish()
        }, onMsgError = {
            it?.message?.let { msg -> ToastUtil.error(msg) }
        }, context = act, showErrorToast = false)
    }

    // Builds tag_ids by appending a comma and then the id for each selected label, in the order
    // getSelectLabelDatas returns them. With nothing selected, the result is an empty string.
    private fun getLabelIds(): String {
        var ids = ""
        lv_labels.getSelectLabelDatas<LabelsBean>().forEach {
            ids += ","
            ids += it.id
        }
        return ids
    }

    private fun getGoodsIds(): String {
        var ids = ""
        // Commas go only between items. For example, pIds 4, 9 and 12 give "4,9,12".
        for (i in goodsList.indices) {
            ids += (goodsList[i].pId)
            if (i != goodsList.size-1)
                ids += ","
        }
        return ids
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code REQUEST_CODE (1) is treated as a picked cover
        // image.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Hands over the whole pick list, but postImg uses only its first entry.
            postImg(selectList)
        }
    }

    private fun postImg(selectList: List<LocalMedia>) {
        if (selectList.isNotEmpty()) {
            val localMedia: LocalMedia = selectList[0]
            // Uses the compressed file if one exists, otherwise the cropped file.
            val path = if (localMedia.isCompressed)
                localMedia.compressPath
            else
                localMedia.cutPath
            val file = File(path)
            // The multipart field is named file, and the current time in milliseconds serves as
            // the file name.
            val mapBuilder = RequestMultipartBody.create()
                .putImg("file", System.currentTimeMillis().toString() + "", file)
                .build()
            newApi.uploadSingleImage(mapBuilder).bindMain(this).normalSub(
                onSuccess = {
                    if (isNotNullEmpty(it.data)) {
                        // The first returned URL replaces the bean's cover, which the publish
                        // request later sends as cover_url. The preview then reloads from that
                        // same value.
                        videoBean?.coverURL = it.data!![0]//封面上传成功
                        GlideUtil.load(this, videoBean?.coverURL, iv_short_video_cover)
                        ToastUtil.success("修改封面成功")
                    }
                }, context = this)
        }
    }


}
