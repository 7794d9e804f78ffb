/*
 * Hosts MineOtherFra for the user id passed through the intent and forwards its follow changes to
 * the shared static onFollowChanged listener.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.norralio.video.R
import com.norralio.video.model.UserBean
import com.norralio.video.ui.user.fra.MineOtherFra

class MineOtherAct : BaseActivity() {
    override val layoutId: Int = R.layout.act_mine_other

    companion object {
        /**
         * The same key is used to write the extra in start and to read it in initView.
         */
        private var ID = "id"
        var onFollowChanged: ((UserBean) -> Unit)? = null

        @JvmStatic
        fun start(act: Activity, id: String) {
            act.startActivity(IntentUtil.createIntent(act, MineOtherAct::class.java, ID to id))
        }
    }

    override fun initView() {
        setTitle("")

        // This throws if the activity is launched without the id extra, since getStringExtra then
        // returns null.
        val fra = MineOtherFra.newInstance(intent.getStringExtra(ID)!!)
        // onFollowChanged is read when the callback fires, so a listener set after this line still
        // receives the user.
        fra.onFollowChanged = { onFollowChanged?.invoke(it) }
        supportFragmentManager.beginTransaction().add(R.id.fl, fra).commit()
    }
}
