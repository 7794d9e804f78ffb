/*
 * Screen that reads a QR code either live from the camera view or from one picture picked from the
 * gallery, then closes itself once a code is read. initView wires the gallery icon to the picture
 * selector and two flashlight icons that swap with each other on every tap. The picked picture
 * returns through onActivityResult, which passes its file path to the same scanning view for
 * decoding. Camera preview runs from onStart to onStop, and the view is released in onDestroy.
 */
package com.norralio.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getUrlValueByName
import a.tlib.utils.hide
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.glide.GlideEngine
import android.app.Activity
import android.content.Intent
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.norralio.video.R
import kotlinx.android.synthetic.main.act_scan.*

class ScanAct : BaseActivity(), QRCodeView.Delegate {
    override val layoutId=R.layout.act_scan

    override fun initView() {
        setTitle("扫一扫")
        titleBar!!.setTransparentStyle()
        zxingview.setDelegate(this)
        iv_img.setSingClick {
            // Single selection with direct return, so at most one picture comes back under the
            // picCode request code.
            PictureSelector.create(act)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)  //图片是否支持相机
                .isCompress(true) //图片是否支持压缩
                .compressQuality(80)
                .selectionMode(PictureConfig.SINGLE)
                .isCompress(true)
                .isPreviewImage(true)
                .isSingleDirectReturn(true)
                .forResult(picCode)
        }

        iv_light1.setSingClick {
            zxingview.openFlashlight()
            iv_light1.hide()
            iv_light2.show()
        }
        iv_light2.setSingClick {
            zxingview.closeFlashlight()
            iv_light2.hide()
            iv_light1.show()
        }
    }

    protected override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick delivers null data, so nothing is decoded and the camera keeps
        // scanning.
        if (requestCode == picCode && data!=null) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.size > 0) {
                val result = list[0]
                // cutPath is the default, but compressPath replaces it whenever the library marks
                // the picture compressed, which isCompress(true) above asks for.
                var path = result.cutPath
                if (result.isCompressed) path = result.compressPath
                zxingview.decodeQRCode(path)
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String) {
        // Takes the value of the id query parameter from the scanned text, then closes the screen
        // after the first successful read.
        val id = result.getUrlValueByName("id")
        finish()
    }


    override fun onCameraAmbientBrightnessChanged(isDark:Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    protected override fun onStart() {
        super.onStart()
        // Started in onStart and stopped in onStop, so the camera is held only while the screen is
        // visible.
        zxingview.startCamera(); // 打开后置摄像头开始预览，注意需要android.permission.CAMERA权限，否则会报相机打开失败
        zxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    protected override fun onStop() {
        zxingview.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    protected override fun onDestroy() {
        zxingview.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }



    companion object {
        /**
         * Request code that onActivityResult compares against to recognise the gallery result.
         */
        private var picCode = 10

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, ScanAct::class.java, arrayOf()))
        }
    }

}
