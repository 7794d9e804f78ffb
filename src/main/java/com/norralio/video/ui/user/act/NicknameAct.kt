/*
 * Lets the user edit and save a nickname. The field gets a length filter, and a watcher shows the
 * clear icon only while the field has text. The clear icon empties the field. Saving a non-empty
 * name sends it to the server. A successful save hands the name back to the caller under NAME,
 * posts a mine_refresh event and closes the screen.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.getLimitsCharFilter
import a.tlib.utils.gone
import a.tlib.utils.show
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import kotlinx.android.synthetic.main.act_nickname.*

/**
 * 修改昵称
 */
class NicknameAct: BaseActivity() {

    override val layoutId: Int = R.layout.act_nickname

    override fun initView() {
        setTitle("昵称", 1)
        // Only emptiness is checked, so a name made only of spaces is still sent.
        setRightClick("保存") {
            if (nickname_editText.text.toString().isNotEmpty()) {
                // The result, the toast and the refresh event wait for the server to accept it.
                commitUserInfo(nickname_editText.text.toString())
            } else {
                ToastUtil.info("昵称不能为空!")
            }
        }

        // Assigning filters replaces any filters set in the layout with the single one from
        // getLimitsCharFilter(12).
        nickname_editText.filters= arrayOf(getLimitsCharFilter(12))
        nickname_editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Runs after every change, including the setText from the clear action, so the icon
            // state always follows the text.
            override fun afterTextChanged(editable: Editable) {
                val str: String = nickname_editText.text.toString()
                if (StringUtils.isEmpty(str)) {
                    nickname_clearImg.gone()
                } else {
                    nickname_clearImg.show()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // v must not be null or !! throws. Ids other than the clear icon are ignored.
        when (v!!.id) {
            R.id.nickname_clearImg ->  {
                nickname_clearImg.gone()
                nickname_editText.setText("")
            }
        }
    }

    private fun commitUserInfo(nickname: String) {
        val map = RequestMap.create()
            .put("nickname", nickname)
            .build()

        // The success block uses the nickname argument rather than the current field text, so
        // edits made while the request is pending are not returned.
        newApi.commitEditInfo(map).bindMain(this).normalSub {
            val intent = Intent()
            intent.putExtra(NAME, nickname)
            // The caller receives the name when this screen finishes.
            setResult(Activity.RESULT_OK, intent)
            LiveEventBus.get<Any?>("mine_refresh").post(null);//刷新里“我的”列表

            ToastUtil.info("昵称修改成功!")
            finish()
        }
    }

    companion object {
        /**
         * Extra key for the returned name. Callers can read it, but only this class can reassign
         * it.
         */
        var NAME = "name"
            private set

        /**
         * Passes requestCode so the caller can match the RESULT_OK result set after a successful
         * save.
         */
        @JvmStatic
        fun start(act: Activity, requestCode: Int) {
            IntentUtil.internalStartActivityForResult(act, NicknameAct::class.java, requestCode, emptyArray(), true)
        }
    }
}
