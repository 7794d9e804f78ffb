/*
 * Bubble popup for a tip that closes when its content is tapped, with the arrow placed from the
 * position given at construction.
 */
package com.norralio.video.ui.user.dialog

import android.app.Activity
import android.view.View

import com.daasuu.bl.BubbleLayout
import com.norralio.video.R

import razerdp.basepopup.BasePopupWindow

class TipsDia(var act: Activity, var position: Int) : BasePopupWindow(act) {

    override fun onCreateContentView(): View = createPopupById(R.layout.dia_tips)

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        setBackground(null)
        this.contentView.setOnClickListener {
            dismiss()
        }
    }

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)

        // Set after super.showPopupWindow on every show, so a changed position takes effect on the
        // next show.
        findViewById<BubbleLayout>(R.id.bl_tips).setArrowPosition(position.toFloat())
    }
}
