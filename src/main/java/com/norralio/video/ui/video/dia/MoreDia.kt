/*
 * Builds a menu dialog of actions for one short video and carries them out. A caller creates it
 * through newInstance, which stores the video id, list position, role type, download URL and pin
 * and private flags as fragment arguments. initView reads them back, picks which rows to show from
 * type, labels the pin and private rows from their flags, then wires the rows in setClick. The pin
 * and private toggles call the server and, only after success, flip the local flag, relabel the
 * row and report the new value through video_top or video_private and two LiveEventBus channels.
 * Block and not-interested post the list position on the "no_interest" channel.
 */
package com.norralio.video.ui.video.dia

import a.tlib.LibApp
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quasatro.norralio.ui.share.ShareVideoDia
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.qcloud.ugckit.utils.AlbumSaver
import com.tencent.qcloud.ugckit.utils.DownloadUtil
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import kotlin.jvm.JvmStatic

/**
 * is_top and is_private are kept as mutable fields because the toggle handlers overwrite them
 * after each successful request, so a second tap in the same dialog sends the opposite request.
 */
class MoreDia : BaseLDialog<MoreDia>() {

    companion object {
        /**
         * Bundle keys written by newInstance and read by initView; both sides must use the same
         * constant or the read will not find the value.
         */
        private val ID = "ID"
        private val POSITION = "position"
        private val TYPE = "type"
        private val VIDEO_URL = "video_url"
        private val IS_TOP = "is_top"
        private val IS_PRIVATE = "is_private"

        /**
         * type, video_url, is_top and is_private have defaults. Leaving type at 0 gives the viewer
         * menu, and an empty video_url is passed unchanged to DownloadUtil if save is tapped.
         */
        @JvmStatic
        fun newInstance(
            id: String,
            position: Int,
            type: Int = 0,
            video_url: String = "",
            is_top: Int = 0,
            is_private: Int = 0
        ): MoreDia {
            val fragment = MoreDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(
                bundle, arrayOf(
                    ID to id,
                    POSITION to position,
                    TYPE to type,
                    VIDEO_URL to video_url,
                    IS_TOP to is_top,
                    IS_PRIVATE to is_private
                )
            )
            // The arguments must be in place before the dialog is shown, because initView takes
            // every field from them.
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        setBottomStyle()
        setBackgroundLight()
    }

    private var id = ""
    private var position = 0
    private var type = 0
    private var video_url = ""
    private var is_top = 0
    private var is_private = 0
    /**
     * Optional callbacks set by the caller. Each receives the new flag value, 0 or 1, only after
     * the server accepted the toggle.
     */
    public var video_top: ((Int) -> Unit)? = null
    public var video_private: ((Int) -> Unit)? = null

    override val layoutId = R.layout.dia_more

    override fun initView(view: View) {
        id = getStringArgument(ID)
        position = getIntArgument(POSITION)
        type = getIntArgument(TYPE)
        video_url = getStringArgument(VIDEO_URL)
        is_top = getIntArgument(IS_TOP)
        is_private = getIntArgument(IS_PRIVATE)
        // Row groups per type. listUser and listAdmin hold the same five rows, so types 1 and 4
        // show the same menu. listTop leaves out share.
        var listViewer = mutableListOf(
            requireView().findViewById<LinearLayout>(R.id.ll_video_share),
            requireView().findViewById<LinearLayout>(R.id.ll_video_report),
            requireView().findViewById<LinearLayout>(R.id.ll_video_block),
            requireView().findViewById<LinearLayout>(R.id.ll_video_uninterested),
            requireView().findViewById<LinearLayout>(R.id.ll_video_save)
        )
        var listUser = mutableListOf(
            requireView().findViewById<LinearLayout>(R.id.ll_video_share),
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_top),
            requireView().findViewById<LinearLayout>(R.id.ll_video_delete),
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_private),
            requireView().findViewById<LinearLayout>(R.id.ll_video_save)
        )
        var listAdmin = mutableListOf(
            requireView().findViewById<LinearLayout>(R.id.ll_video_share),
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_top),
            requireView().findViewById<LinearLayout>(R.id.ll_video_delete),
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_private),
            requireView().findViewById<LinearLayout>(R.id.ll_video_save)
        )
        var listTop = mutableListOf(
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_top),
            requireView().findViewById<LinearLayout>(R.id.ll_video_delete),
            requireView().findViewById<LinearLayout>(R.id.ll_video_is_private),
            requireView().findViewById<LinearLayout>(R.id.ll_video_save)
        )
        // A value other than 0 or 1 matches neither branch and keeps the layout's own icon and
        // text. The pin click handler then sends no request either.
        if (is_top == 0) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                .setImageResource(R.drawable.ic_video_top)
            requireView().findViewById<TextView>(R.id.tv_video_is_top)
                .setText("置顶")
        } else if (is_top == 1) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                .setImageResource(R.drawable.ic_video_cancel_top)
            requireView().findViewById<TextView>(R.id.tv_video_is_top)
                .setText("取消置顶")
        }
        if (is_private == 0) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                .setImageResource(R.drawable.ic_video_private)
            requireView().findViewById<TextView>(R.id.tv_video_is_private)
                .setText("设置私密")
        } else if (is_private == 1) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                .setImageResource(R.drawable.ic_video_public)
            requireView().findViewById<TextView>(R.id.tv_video_is_private)
                .setText("取消私密")
        }

        // Only show(true) is called here, so rows outside the chosen group keep the visibility the
        // layout gives them. A type other than 0, 1, 3 or 4, such as 2, shows no row from this
        // block.
        when (type) {
            0 -> {
                for (view in listViewer) {
                    view.show(true)
                }
            }
            1 -> {
                for (view in listUser) {
                    view.show(true)
                }
            }
            // This runs after the is_top labelling above, so it replaces that icon. It also greys
            // the pin text and disables the pin row while listTop still shows it.
            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                    .setImageResource(R.drawable.ic_video_un_top)
                requireView().findViewById<TextView>(R.id.tv_video_is_top)
                    .setTextColor(getcolor(R.color.c_7b))
                requireView().findViewById<LinearLayout>(R.id.ll_video_is_top).setEnabled(false)
                for (view in listTop) {
                    view.show(true)
                }
            }
            4 -> {
                for (view in listAdmin) {
                    view.show(true)
                }
            }
        }
        // Handlers are attached to every row, whether or not type made that row visible.
        setClick()
    }

    private fun setClick() {
        //分享
        requireView().findViewById<LinearLayout>(R.id.ll_video_share).setSingClick {
            // Closes this menu before opening the share dialog for the same video id.
            dismiss()
            ShareVideoDia.newInstance(id).show(fragmentManager)
        }
        //举报
        requireView().findViewById<LinearLayout>(R.id.ll_video_report).setSingClick {
            CommonWebActivity.startAct(act, H5Url.REPORT_URL)
        }
        //屏蔽
        requireView().findViewById<LinearLayout>(R.id.ll_video_block).setSingClick {
            // Block waits for the server. The position is posted and the menu closed only in the
            // callback given to normalSub.
            liveApi.setBlock(id).bindMain(this).normalSub({
                LiveEventBus.get("no_interest", Int::class.java).post(position)
                dismiss()
            })
        }
        //不感兴趣
        requireView().findViewById<LinearLayout>(R.id.ll_video_uninterested).setSingClick {
            // Posts the same "no_interest" event as block, but without a server call, so listeners
            // on that channel receive only the position in both cases.
            LiveEventBus.get("no_interest", Int::class.java).post(position)
            dismiss()
        }
        //保存
        requireView().findViewById<LinearLayout>(R.id.ll_video_save).setSingClick {
            // The target folder is video_download under the app's external files directory. An
            // external files path P gives P/video_download.
            val savePath = LibApp.app.getExternalFilesDir(null)?.absolutePath + "/video_download"
            DownloadUtil.get(act).download(video_url, savePath, object :
                DownloadUtil.DownloadListener {
                override fun onDownloadSuccess(path: String?) {
                    // The duration is read from the VideoEditerSDK singleton, not from the
                    // downloaded file. AlbumSaver is given the path and duration before
                    // saveVideoToDCIM is called, and the two calls rely on that order.
                    val videoDuration = VideoEditerSDK.getInstance().videoDuration
                    AlbumSaver.getInstance(act).setOutputProfile(
                        path,
                        videoDuration,
                        ""
                    )
                    AlbumSaver.getInstance(act).saveVideoToDCIM()
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed() {
                }
            })
        }
        //置顶
        requireView().findViewById<LinearLayout>(R.id.ll_video_is_top).setSingClick {
            // The request follows the current flag: 0 calls shortVideoTop and 1 calls
            // shortVideoUnTop. The flag changes only inside the success callback, so after a
            // failure the label and flag still show the previous state.
            if (is_top == 0) {
                liveApi.shortVideoTop(id).bindMain(this).normalSub({
                    requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                        .setImageResource(R.drawable.ic_video_cancel_top)
                    requireView().findViewById<TextView>(R.id.tv_video_is_top)
                        .setText("取消置顶")
                    // The flag is flipped before the callback, so video_top receives the new
                    // state. Pinning from 0 passes 1.
                    is_top = 1
                    video_top?.invoke(is_top)
                    // Two refresh signals follow. "mine_refresh" carries no value, and
                    // "mine_video_refresh" carries this dialog's type.
                    LiveEventBus.get<Any?>("mine_refresh").post(null)
                    LiveEventBus.get<Any?>("mine_video_refresh").post(type)
                })
            } else if (is_top == 1) {
                liveApi.shortVideoUnTop(id).bindMain(this).normalSub({
                    requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                        .setImageResource(R.drawable.ic_video_top)
                    requireView().findViewById<TextView>(R.id.tv_video_is_top)
                        .setText("置顶")
                    is_top = 0
                    video_top?.invoke(is_top)
                    LiveEventBus.get<Any?>("mine_refresh").post(null)
                    LiveEventBus.get<Any?>("mine_video_refresh").post(type)
                })
            }
        }
        //私密
        requireView().findViewById<LinearLayout>(R.id.ll_video_is_private).setSingClick {
            // Same pattern as pinning, but through one endpoint with a value. With is_private 0, a
            // tap sends shortVideoSetSecret(id, 1). On success the row shows the public icon, the
            // flag becomes 1 and video_private receives 1.
            if (is_private == 0) {
                liveApi.shortVideoSetSecret(id, 1).bindMain(this).normalSub({
                    requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                        .setImageResource(R.drawable.ic_video_public)
                    requireView().findViewById<TextView>(R.id.tv_video_is_private)
                        .setText("取消私密")
                    is_private = 1
                    video_private?.invoke(is_private)
                    LiveEventBus.get<Any?>("mine_refresh").post(null)
                    LiveEventBus.get<Any?>("mine_video_refresh").post(type)
                })
            } else if (is_private == 1) {
                // From the private state the value 0 is sent. On success the flag returns to 0 and
                // the row shows the private icon again.
                liveApi.shortVideoSetSecret(id, 0).bindMain(this).normalSub({
                    requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                        .setImageResource(R.drawable.ic_video_private)
                    requireView().findViewById<TextView>(R.id.tv_video_is_private)
                        .setText("设置私密")
                    is_private = 0
                    video_private?.invoke(is_private)
                    LiveEventBus.get<Any?>("mine_refresh").post(null)
                    LiveEventBus.get<Any?>("mine_video_refresh").post(type)
                })
            }
        }
        //删除
        requireView().findViewById<LinearLayout>(R.id.ll_video_delete).setSingClick {

        }
    }
}
