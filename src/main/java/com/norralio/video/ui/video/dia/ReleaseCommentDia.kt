/*
 * A bottom dialog for writing a comment, or a reply when a comment id is passed, that can @mention
 * followed users. initView reads the arguments, loads one page of the follow list into the
 * horizontal adapter and wires every listener through setClick. Picking a user inserts a colored
 * "@nickname\b" into the input and records that user in atUserList. A TextWatcher keeps the list
 * in step with the text: a backspace on a mention's \b selects the whole mention, and users whose
 * mention is gone are pruned. Sending posts the text and the collected user ids, broadcasts the
 * new comment and dismisses.
 */
package com.norralio.video.ui.video.dia

import a.tlib.base.MyViewHolder
import a.tlib.logger.YLog
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.RxTextTool
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.LiveBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.model.NewCommentListBean
import com.norralio.video.ui.user.fra.FollowUserListFra
import com.norralio.video.util.userCommonOptions

import kotlinx.android.synthetic.main.dia_release_comment.*

import kotlin.jvm.JvmStatic

class ReleaseCommentDia : BaseLDialog<ReleaseCommentDia>() {

    companion object {
        private var COMMENT_ID = "comment_id"
        private var REPLY_NICKNAME = "reply_nickname"
        @JvmStatic
        fun newInstance(): ReleaseCommentDia = ReleaseCommentDia()
        @JvmStatic
        fun newInstance(comment_id: String, reply_nickname: String = ""): ReleaseCommentDia {
            return ReleaseCommentDia().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf<Pair<String, Any?>>(COMMENT_ID to comment_id, REPLY_NICKNAME to reply_nickname))
                }
            }
        }
    }

    override val layoutId: Int = R.layout.dia_release_comment

    /**
     * This is 0 when the user list was opened by typing '@' in the text, and 1 when it was opened
     * by iv_at or after addAtUser removed the typed '@'. addAtUser strips a preceding '@' only in
     * state 0.
     */
    private var atType = 0

    private var adapter = AtUserAdapter()
    private var list = mutableListOf<FollowUserListFra.FollowUserBean>()
    /**
     * These are the mentioned users in the order they were picked. Their ids are sent with the
     * comment, and deleteAtUser drops any whose mention text no longer appears.
     */
    private var atUserList = mutableListOf<FollowUserListFra.FollowUserBean>()
    /**
     * This is passed as a string to followList as its first argument.
     */
    private val type = 1

    /**
     * This stays 1 here, so every load asks for the first page.
     */
    private var page = 1
    private val page_size = 10

    private var comment_id: String = ""
    private var reply_nickname: String = ""

    init {
        setBottomStyle()
        setBackgroundLight()
        setNeedKeyboardEditTextId(R.id.et_comment)
    }

    override fun initView(view: View) {
        comment_id = getStringArgument(COMMENT_ID)
        reply_nickname = getStringArgument(REPLY_NICKNAME)
        if (!reply_nickname.isNullOrEmpty()) {
            et_comment.hint = "回复 ${reply_nickname}"
        }
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter

        loadAtUserList()

        setClick()

        et_comment.setMentionTextColor(getcolor(R.color.c_3e6))
    }

    private fun loadAtUserList() {
        // Loads a single page of page_size users.
        liveApi.followList(type.toString(), page.toString(), page_size.toString(), "").bindMain(this).normalSub({
            it?.data?.let {
                // An empty result still leaves one entry, the current user. Clicking that entry
                // only shows the 不能@自己 toast.
                if (!it.list.isNullOrEmpty()) {
                    list.addAll(it.list)
                } else {
                    list.add(FollowUserListFra.FollowUserBean(UserBiz.userId, UserBiz.nickname, headimg = UserBiz.headImg))
                }
                adapter.setList(list)
            }
        })
    }

    private fun setClick() {
        adapter.setOnItemClickListener { _, view, position ->
            val list = adapter.data
            var haveAtFlag = false
            // The mention ends with a backspace character (\b). The TextWatcher and deleteAtUser
            // look for it to find where a mention stops.
            val nickname = "@${list[position].nick_name}\b"
            if (list[position].user_id == UserBiz.userId) {
                "不能@自己".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setOnItemClickListener
            }
            // Duplicates are matched by user_id, so a user can be inserted again only after
            // deleteAtUser has removed them.
            for (atUser in atUserList) {
                if (atUser.user_id == list[position].user_id) {
                    haveAtFlag = true
                }
            }
            if (!haveAtFlag) {
                // The user joins the list once the mention is in the text, which the TextWatcher
                // checks the list against.
                addAtUser(nickname)
                atUserList.add(list[position])
            } else {
                "已@".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        }

        iv_at.setSingClick {
            atType = 1
            if (ll_at_user_list.visibility == View.GONE) {
                showAtUserListAnimator()
            }
        }

        et_comment.addTextChangedListener(object : TextWatcher {
            var beforeCount = 0
            var delIndex = -1  //通过内容判断当前删除的是“@的内容”
            var length = 0
            var del = false

            override fun afterTextChanged(s: Editable?) {
                YLog.d("----after:   s:" + s)
                // An empty input removes every user from atUserList, since no mention can match.
                // After one mention has been selected for deletion, del stays true, so later edits
                // also re-check the list.
                if (del || s.isNullOrEmpty()) {
                    //如果是删除
                    deleteAtUser()
                }

                if (!s.isNullOrEmpty()) {
                    iv_send.gone(false)
                } else {
                    iv_send.gone(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                YLog.d("----before:   s:$s     start:$start     count:$count     after:$after")
                // This is kept so onTextChanged can tell whether the text grew or shrank.
                beforeCount = s.toString().length

                // This handles exactly one character being removed or replaced at start. Example:
                // in "hi @Tom\b" a backspace on the \b at index 7 gives delIndex 3 (the '@') and
                // length 4.
                if (count == 1) {
                    val inputStr = s.toString()
                    if ("\b" == inputStr.substring(start, start + 1)) {
                        delIndex = inputStr.lastIndexOf("@", start)
                        length = start - delIndex
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                YLog.d("----changed:   s:$s     start:$start     before:$before      count:$count")
                val str = s.toString()
                // A local copy is taken because the field is reset before the insert, and the
                // insert re-enters this watcher.
                val delIndex = this.delIndex
                if (delIndex != -1) {
                    if (length > 1) {
                        //删除的是“@”内容末尾的\b时，补回\b并选中整个“@”内容
                        this.delIndex = -1
                        try {
                            et_comment.editableText.insert(delIndex + length, "\b")
                            // Continuing the example, this selects index 3 to 8, which is "@Tom"
                            // plus the restored \b. The next backspace then removes the whole
                            // mention.
                            et_comment.setSelection(delIndex, delIndex + length + 1)
                            del = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                } else {
                    //文本长度不小于之前的长度时，检查光标前是否刚输入了“@”
                    if (str.length >= beforeCount) {
                        // The check on selectionEnd keeps the index at selectionEnd - 1 from going
                        // below 0.
                        if (et_comment.selectionEnd > 0) {
                            if (str[et_comment.selectionEnd - 1] == '@') {
                                atType = 0
                                showAtUserListAnimator()
                            }
                        }

                    }

                }
            }
        })

        et_comment.setOnClickListener {
            resolveEditTextClick()
        }

        iv_send.setSingClick {
            var atUsers = ""

            // The ids are joined with a trailing comma, so users 5 and 9 give "5,9,". With no
            // mentions the value is "".
            if (atUserList.size > 0) {
                for (atUser in atUserList) {
                    atUsers += "${atUser.user_id},"
                }
            }
            // The text is sent as it is, including the \b that ends each mention.
            liveApi.commentNew(LiveBiz.videoId, et_comment.text.toString(), comment_id, atUsers).bindMain(this).normalSub({
                it?.data?.let {
                    // The first element of the returned data is posted under "refresh_comment",
                    // and only then is the dialog closed.
                    LiveEventBus.get<NewCommentListBean.NewCommentBean>("refresh_comment").post(it.get(0))
                    dismiss()
                    "评论成功！".showNormalToast(Toast.LENGTH_LONG, Gravity.CENTER)
                }
            })
        }
    }

    private fun addAtUser(nickname: String) {
        if (atType == 0) {
            // The nickname already starts with '@'. So when the list was opened by typing '@',
            // that typed '@' just before the cursor is removed first. For example, "hi @" with the
            // cursor at 4 becomes "hi ", and "@Tom\b" is then inserted at 3.
            if (et_comment.selectionStart > 0 && (et_comment.text?.get(et_comment.selectionStart - 1)
                            .toString()) == "@") {
                et_comment.text?.replace(et_comment.selectionStart - 1, et_comment.selectionStart, "")
                // Setting atType to 1 means the next picks insert at the cursor without removing
                // anything.
                atType = 1
            }
        }

        // The color span covers the whole "@nickname\b" text.
        val sequence = RxTextTool.getBuilder(nickname).setTextColor(getcolor(R.color.c_3e6)).create()
        et_comment.editableText.insert(et_comment.selectionStart, sequence)
    }

    // 移除文字中已不在的@用户
    private fun deleteAtUser() {
        // A mention is '@', the nickname and \b; the users whose mention is gone from the text
        // are dropped.
        atUserList.removeAll { !et_comment.text.toString().contains("@${it.nick_name}\b") }
    }

    // 光标落在已@的昵称内时，移到该昵称末尾
    private fun resolveEditTextClick() {
        if (et_comment.text.isNullOrEmpty()) return

        val editablePosition = et_comment.selectionStart
        if (editablePosition > 0) {
            var index = 0
            for (item in atUserList) {
                // The search resumes after the previous match, so nicknames are matched in the
                // order the users were mentioned.
                index = et_comment.text.toString().indexOf(item.nick_name, index)

                if (index != -1) {
                    // For "@Tom\b hi", the nick "Tom" is found at 1 with length 3. A cursor
                    // anywhere from 1 to 5 moves to 5, just past the \b.
                    if (editablePosition >= index && editablePosition <= index + item.nick_name.length + 1) {
                        et_comment.setSelection(index + item.nick_name.length + 1)
                    }

                    index += item.nick_name.length
                }
            }
        }
    }

    /**
     * 开启动画
     */
    private fun showAtUserListAnimator() {
        // The list slides from one full own height below its place up to its place over 500 ms.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        animation.duration = 500
        ll_at_user_list.startAnimation(animation)
        ll_at_user_list.gone(false)
    }

    /**
     * This binds each followed user's avatar, using userCommonOptions, and their nickname into
     * item_at_user.
     */
    inner class AtUserAdapter : BaseQuickAdapter<FollowUserListFra.FollowUserBean, MyViewHolder>(R.layout.item_at_user) {
        override fun convert(holder: MyViewHolder, item: FollowUserListFra.FollowUserBean) {
            holder.setImageUrl(R.id.iv_head, item.headimg, userCommonOptions)
            holder.setText(R.id.tv_nickname, item.nick_name)
        }

    }

}
