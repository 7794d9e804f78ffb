/*
 * Dialog that asks for a gender and saves it. Tapping a label checks its radio button. The finish
 * button then reads which button is checked and passes that label's text to the callback set
 * through selectOk. It also sends sex 1 for male or 2 for female to the edit-info API. Only after
 * the server answers does it post the mine_refresh event and close; the close button dismisses
 * without saving.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RRadioButton
import com.norralio.video.R
import com.norralio.video.api.newApi

class GenderSelectDia : BaseLDialog<GenderSelectDia>() {

    companion object {
        fun newInstance() = GenderSelectDia()
    }

    init {
        setBottomStyle()
    }

    override val layoutId: Int get() {
        return R.layout.dia_gender_select
    }

    /**
     * Set only through selectOk; while it is null, finishing still saves the choice but reports
     * nothing back.
     */
    private var gender: ((gender: String) -> Unit)? = null

    override fun initView(view: View) {
        setClick()
    }

    private fun setClick() {

        requireView().findViewById<TextView>(R.id.tv_finish).setSingClick {
            // With neither button checked, only the toast shows. Both checks below then fail, so
            // no callback or request runs.
            if (requireView().findViewById<RRadioButton>(R.id.rb_male).isChecked
                || requireView().findViewById<RRadioButton>(R.id.rb_female).isChecked
            ) {
            } else {
                ToastUtil.error("请选择性别")
            }

            // The callback runs before the request, so the caller receives the label text even if
            // the save later fails.
            if (requireView().findViewById<RRadioButton>(R.id.rb_male).isChecked) {
                gender?.invoke(requireView().findViewById<TextView>(R.id.tv_male).text.toString())
                commitUserInfo(1)
            }

            if (requireView().findViewById<RRadioButton>(R.id.rb_female).isChecked) {
                gender?.invoke(requireView().findViewById<TextView>(R.id.tv_female).text.toString())
                commitUserInfo(2)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_close).setSingClick {
            this.dismiss()
        }
        // Tapping a label only checks its button; nothing is saved until finish is tapped.
        requireView().findViewById<TextView>(R.id.tv_male).setSingClick {
            requireView().findViewById<RRadioButton>(R.id.rb_male).isChecked = true

        }
        requireView().findViewById<TextView>(R.id.tv_female).setSingClick {
            requireView().findViewById<RRadioButton>(R.id.rb_female).isChecked = true
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .autoNavigationBarDarkModeEnable(true)
            .init()
    }

    /**
     * The map carries sex as its only field, with the value passed in by the finish handler.
     */
    private fun commitUserInfo(sex: Any?) {
        val map = RequestMap.create()
            .put("sex", sex)
            .build()
        newApi.commitEditInfo(map).bindMain(this)
            .normalSub {
                // The refresh event and the closing wait for the saved answer, so the dialog
                // stays open while the request is in flight.
                LiveEventBus.get<Any?>("mine_refresh").post(null)
                this.dismiss()
            }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one; register it before the
     * user can tap finish.
     */
    fun selectOk(gender: (gender: String) -> Unit) {
        this.gender = gender
    }

}
