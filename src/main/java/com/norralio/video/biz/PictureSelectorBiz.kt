/*
 * Opens the PictureSelector image gallery in several fixed configurations. Each one loads images
 * through GlideEngine, compresses at quality 80 and crops before returning. Every method ends in
 * forResult, so the picked media comes back through the caller's onActivityResult. It arrives
 * under the given request code, or under PictureConfig.CHOOSE_REQUEST for setImage,
 * getImagePickerSquareH and getImagePickerQcode. The presets differ mainly in crop shape: fixed
 * ratios, ratios supplied by the caller, explicit crop sizes or a circular mask. setUserHead alone
 * requests runtime permissions first and then hands off to setImage.
 */
package com.norralio.video.biz

import a.tlib.utils.glide.GlideEngine
import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

object PictureSelectorBiz {
    /**
     * Request codes that anyone can read but only this object can change. None of the methods here
     * use them; each takes its code as a parameter or uses PictureConfig.CHOOSE_REQUEST.
     */
    var REQUEST_CODE_SELECT = 100
        private set
    var REQUEST_CODE_OK = 200
        private set

    @JvmStatic
    fun choosePicture(activity: Activity, requestcode:Int){
        // Picks a single image and crops it to a fixed 8:5 box, since freeStyleCropEnabled is
        // false. For example, a crop 1600 pixels wide comes out 1000 high. isSingleDirectReturn
        // returns right after the crop without a separate confirm step.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .withAspectRatio(8, 5)
            .isEnableCrop(true)// 是否裁剪
            .circleDimmedLayer(false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .isDragFrame(true)
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .hideBottomControls(true)
            .isSingleDirectReturn(true)
            .forResult(requestcode)
    }

    @JvmStatic
    fun chooseAutoPicture(activity: Activity, requestcode:Int){
        // Same flow as choosePicture, but the ratio starts at 8:4, which is 2:1, and
        // freeStyleCropEnabled is true. Because the user can drag and resize the frame, the final
        // shape may differ from the starting ratio.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .isEnableCrop(true)// 是否裁剪
            .withAspectRatio(8, 4)
            .circleDimmedLayer(false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .isDragFrame(true)
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .hideBottomControls(true)
            .isSingleDirectReturn(true)
            .forResult(requestcode)
    }

    @JvmStatic
    fun setUserHead(activity: Activity){
        // Requests storage read, storage write and camera together. setImage runs only when all
        // three are granted. A partial grant (all false) or a denial runs the empty callback, so
        // the caller gets no picker, no result and no message.
        XXPermissions.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.CAMERA)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                            if(all){
                                setImage(activity)
                            }
                        }
                        override fun noPermission(denied: MutableList<String>,  never: Boolean) {
                        }
                    })
    }

    @JvmStatic
    fun openCreateLivePhone(act:Activity, x:Int, y:Int, resCode:Int){
        // The crop ratio x:y comes from the caller, e.g. (16, 9). Max and min of 1 together with
        // SINGLE mode keep it to exactly one image, and the picker is held in portrait.
        PictureSelector.create(act)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置横竖屏显示
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)
            .isPreviewImage(true)
            .withAspectRatio(x, y)
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .isSingleDirectReturn(true)
            .forResult(resCode)
    }

    @JvmStatic
    fun openAuction(fra:Fragment, x:Int, y:Int, resCode:Int){
        // Created from a Fragment rather than an Activity, so the result is delivered through that
        // Fragment. This preset sets no camera button and no bottom-control option, which leaves
        // the library defaults. The caller gives the crop ratio, and the frame stays draggable.
        PictureSelector.create(fra)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置横竖屏显示
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)
            .withAspectRatio(x, y)
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .isSingleDirectReturn(true)
            .forResult(resCode)
    }


    @JvmStatic
    fun setImage(activity: Activity){
        // Avatar preset: a 1:1 ratio under a circular dimmed overlay, with the frame and grid
        // hidden and a fixed crop box. The result returns under PictureConfig.CHOOSE_REQUEST, so
        // callers must match that constant rather than a code of their own.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .isEnableCrop(true)// 是否裁剪
            .circleDimmedLayer(true)// 是否圆形裁剪
            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .isDragFrame(true)
            .withAspectRatio(1, 1)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isPreviewImage(true)
            .hideBottomControls(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun getImagePickerSquareH(activity: Activity){
        // Passes 750 by 235 as the crop width and height, a ratio of about 3.2:1, while still
        // letting the user drag the crop frame. The result also returns under
        // PictureConfig.CHOOSE_REQUEST, as it does for setImage.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .isEnableCrop(true)// 是否裁剪
            .cropImageWideHigh(750,235)
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .isDragFrame(true)
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .hideBottomControls(true)
            .isSingleDirectReturn(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun getImagePickerQcode(activity: Activity){
        // Identical to getImagePickerSquareH except for the crop size, 800 by 800, which gives a
        // square. The code is again PictureConfig.CHOOSE_REQUEST, so the caller must tell this
        // apart from the other presets that use it by its own state.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .isEnableCrop(true)// 是否裁剪
            .cropImageWideHigh(800,800)
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .isDragFrame(true)
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .hideBottomControls(true)
            .isSingleDirectReturn(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun openCircle(act:Activity, maxSelectNum:Int, resCode:Int) {
        // maxSelectNum picks the mode. A value of 1 gives SINGLE with direct return after the
        // crop. Any other value gives MULTIPLE: for example, 9 lets the user tick up to nine
        // images and then confirm. Every image starts cropping at 1:1 with a draggable frame, and
        // at least one image must be chosen.
        PictureSelector.create(act)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isCamera(true)// 是否显示拍照按钮
            .isCompress(true)// 是否压缩
            .compressQuality(80)// 图片压缩后输出质量 0~ 100
            .maxSelectNum(maxSelectNum)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置横竖屏显示
            .selectionMode(if(maxSelectNum==1) PictureConfig.SINGLE else PictureConfig.MULTIPLE)
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)
            .isPreviewImage(true)
            .isSingleDirectReturn(maxSelectNum==1)
            .withAspectRatio(1, 1)
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .forResult(resCode)
    }
}
