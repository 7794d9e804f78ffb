/*
 * Shows a small quantity picker anchored at the bottom right. The caller assigns click before
 * showing it. Each quantity option hands the tapped TextView to that callback, so the caller reads
 * the quantity from the label. Tapping the surrounding container dismisses the picker without a
 * choice.
 */
package com.norralio.video.ui.video.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norralio.video.R

/**
 * 礼物弹框-数量
 */
class GiftNumDia: BaseLDialog<GiftNumDia>() {

    companion object {

        @JvmStatic
        fun newInstance() = GiftNumDia()
    }

    override val layoutId = R.layout.dia_gift_num
    /**
     * It must be assigned before initView runs; otherwise the first read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var click: (View) -> Unit

    init {
        setBackgroundDrawableRes(0)
        setGravity(Gravity.BOTTOM or Gravity.RIGHT)
        setBackgroundLight()
    }

    override fun initView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.cl).setSingClick {
            dismiss()
        }
        // The same callback serves all six options; the label of the tapped view tells them apart.
        view.findViewById<TextView>(R.id.tv_1).setSingClick(click)
        view.findViewById<TextView>(R.id.tv_10).setSingClick(click)
        view.findViewById<TextView>(R.id.tv_50).setSingClick(click)
        view.findViewById<TextView>(R.id.tv_66).setSingClick(click)
        view.findViewById<TextView>(R.id.tv_99).setSingClick(click)
        view.findViewById<TextView>(R.id.tv_1314).setSingClick(click)
    }
}
