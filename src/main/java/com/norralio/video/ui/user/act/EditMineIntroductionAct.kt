/*
 * Lets the user edit a profile description that arrives as an intent extra, saves it to the server
 * from the title bar's right button and hands it back as the activity result under the same key.
 * Either start variant opens it, with or without a request code. initView seeds the text, then
 * wires a length counter, a layout listener that measures the keyboard and keeps the label row
 * above it, and the label list. The result, the refresh event and finish happen only in the
 * success callback. Any touch-down clears focus and hides the keyboard.
 */
package com.norralio.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil
import com.norralio.video.R
import com.norralio.video.api.newApi
import kotlinx.android.synthetic.main.act_edit_mine_introduction.*

class EditMineIntroductionAct : BaseActivity() {

    override val layoutId = R.layout.act_edit_mine_introduction

    companion object{
        /**
         * One key serves both the incoming text and the saved text in the result intent.
         */
        private var DESCRIPTION = "description"

        @JvmStatic
        fun start(act: Activity, requestCode: Int, description: String){
            // With a request code, the caller's onActivityResult gets RESULT_OK and the new text,
            // but only after a successful save.
            IntentUtil.internalStartActivityForResult(
                act,
                EditMineIntroductionAct::class.java,
                requestCode,
                arrayOf(DESCRIPTION to description),
                true
            )
        }

        @JvmStatic
        fun start(act: Activity, description: String){
            // Without a request code, the caller gets no result and learns of the change only
            // through the refresh event.
            act.startActivity(IntentUtil.createIntent(act, EditMineIntroductionAct::class.java, arrayOf(DESCRIPTION to description)))
        }
    }

    override fun initView() {
        setTitle("设置个人介绍", true)
        et_introduction.setText(intent.getStringExtra(DESCRIPTION))

        // The lookups are safe calls, so nothing is recoloured if the title bar or its right text
        // view is absent.
        titleBar?.findViewById<RTextView>(com.tencent.qcloud.ugckit.R.id.tv_right)?.setTextColor(getcolor(R.color.c_dab))

        setRightClick("完成"){
            // Only an empty string is refused, so whitespace such as " " is still sent.
            if (et_introduction.text.toString().isNotEmpty()){
                // The result, the toast and the closing wait for the server to accept the change.
                commitUserInfo(et_introduction.text.toString())
            }else{
                ToastUtil.info("个人介绍不能为空!")
            }
        }
        // The watcher is added after setText, so the counter changes only on later edits.
        setEditTextListener()
        loadLabel()
    }

    private fun commitUserInfo(description: String){
        // The request body carries the single key "description".
        val keys = RequestMap.create().put("description", description).build()
        newApi.commitEditInfo(keys)
            .bindMain(this)
            .normalSub({
                // The launching intent is reused as the result, so the caller reads the new text
                // under the same key.
                intent.putExtra(DESCRIPTION, description)
                setResult(Activity.RESULT_OK, intent)
                ToastUtil.info("个人介绍修改成功!")
                // The payload is null; the "mine_refresh" channel only signals observers to
                // reload.
                LiveEventBus.get<Any>("mine_refresh").post(null)
                finish()
            }
            )
    }

    @SuppressLint("SetTextI18n")
    private fun setEditTextListener() {
        et_introduction.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 50, e.g. 12 characters gives
                // "12/50"; this code displays the 50 but does not enforce it.
                tv_edit_count.text = "${s!!.length}/50"
            }
        })

        val mScreenWidth = ScreenUtil.getScreenWidth(this).toFloat() //获取屏幕宽度
        val mScreenHeight = ScreenUtil.getScreenHeight(this).toFloat() //获取屏幕高度
        // For example, 2340 / 1080 ≈ 2.17, which is above 1.778, so the screen counts as full
        // screen.
        val ratio = mScreenHeight / mScreenWidth
        var isFullScreen = ratio > 1.778 //是否是全面屏（全面屏手机高度与宽度比大于1.778）

        // Runs on every layout pass of the tree, with the keyboard open or closed.
        et_introduction.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            //获取当前界面可视部分
            window.decorView.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight: Int = ScreenUtil.getScreenHeight(this)
            //此处就是用来获取键盘的高度的
            var heightDifference = screenHeight - r.bottom
            // Only a positive height is padded, e.g. 840 becomes 940 on a full screen.
            if(isFullScreen && heightDifference > 0){
                heightDifference += 100 //全面屏处理
            }
            showViewOverKeyBoard(heightDifference)
        }
    }

    // The row is pinned to the parent's bottom and lifted by the keyboard height; a zero or
    // negative height hides it. An unchanged row is left alone: new params ask for another layout.
    private fun showViewOverKeyBoard(heightDifference: Int){
        // Skip when both the margin and the visibility already match the new height.
        if ((ll_introduction_label.layoutParams as RelativeLayout.LayoutParams).bottomMargin == heightDifference
            && (ll_introduction_label.visibility == View.VISIBLE) == (heightDifference > 0)) return
        // Fresh params replace any set in the layout file, so the bottom alignment comes only from
        // here.
        val layoutParams = RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = heightDifference
        ll_introduction_label.layoutParams = layoutParams
        if(heightDifference > 0){
            ll_introduction_label.visibility = View.VISIBLE
        }else{
            ll_introduction_label.visibility = View.GONE
        }
    }

    private fun loadLabel() {
        val list = mutableListOf<String>()
        list.add("兴趣爱好")
        list.add("学校")
        list.add("职业")
        // The label row always offers these three fixed entries.
        lab_introduction.setLabels(list)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            val v = currentFocus
            // The focused view is read before focus is cleared, so its window token is still
            // available to hide the keyboard.
            et_introduction.clearFocus()
            //隐藏软键盘
            val  imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // If nothing had focus, the token is null.
            imm.hideSoftInputFromWindow(v?.windowToken, 0)

        }
        // The touch is still passed on, so a tapped EditText can take focus again.
        return super.dispatchTouchEvent(ev)
    }
}
