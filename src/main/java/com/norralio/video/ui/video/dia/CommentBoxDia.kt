/*
 * Shows a bottom dialog where the user types a comment. newInstance stores the starting text under
 * MSG, and initView puts it back with the cursor at the end. Tapping the send button or pressing
 * the keyboard's send action passes the text to sendLis, clears the field and closes the dialog;
 * empty text is ignored. Every edit turns the send button on or off and reports the text to
 * typingLis.
 */
package com.norralio.video.ui.video.dia

import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.ruffian.library.widget.RTextView
import com.norralio.video.R

// 打字弹窗
class CommentBoxDia : BaseLDialog<CommentBoxDia>() {

    companion object {
        private const val MSG = "msg"

        @JvmStatic
        fun newInstance(msg: String): CommentBoxDia {
            return CommentBoxDia().apply {
                // initView reads the text back from these arguments and asserts it is non-null.
                arguments = Bundle().also { IntentUtil.fillBundleArguments(it, MSG to msg) }
            }
        }
    }

    init {
        setBottomStyle()
        // Names the EditText that the base dialog uses for keyboard handling.
        setNeedKeyboardEditTextId(R.id.et_msg)
    }

    /**
     * The caller sets these callbacks before the dialog is shown; while they are null, sending and
     * typing report nothing.
     */
    var sendLis: ((msg: String) -> Unit)? = null
    var typingLis: ((msg: String) -> Unit)? = null

    /**弹窗内部处理UI构建，可执行一些初始化操作*/
    override fun initView(view: View) {
        {
            val msg = requireArguments().getString(MSG)!!
            requireView().findViewById<EditText>(R.id.et_msg).setText(msg)
            // The cursor goes after the last character, so for "abc" the selection is 3.
            requireView().findViewById<EditText>(R.id.et_msg).setSelection(msg.length)
            requireView().findViewById<RTextView>(R.id.tv_send_msg).setSingClick {
                if (requireView().findViewById<EditText>(R.id.et_msg).getString().isEmpty()) {
                    return@setSingClick
                }
                sendLis?.invoke(requireView().findViewById<EditText>(R.id.et_msg).getString())
                // Clearing the field fires afterTextChanged with empty text, which turns off the
                // send button and passes "" to typingLis before the dialog closes.
                requireView().findViewById<EditText>(R.id.et_msg).setText("")
                dismiss()
            }
            requireView().findViewById<EditText>(R.id.et_msg)
                .addTextChangedListener(object : TTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        requireView().findViewById<RTextView>(R.id.tv_send_msg).isEnabled =
                            s.isNotEmpty()
                        typingLis?.invoke(s.toString())
                    }
                })

            requireView().findViewById<EditText>(R.id.et_msg)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Only IME_ACTION_SEND triggers a send; every path returns false, so the
                        // action is never reported as consumed.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            if (requireView().findViewById<EditText>(R.id.et_msg).getString()
                                    .isEmpty()
                            ) {
                                return false
                            }
                            sendLis?.invoke(requireView().findViewById<EditText>(R.id.et_msg).getString())
                            requireView().findViewById<EditText>(R.id.et_msg).setText("")
                            dismiss()
                        }
                        return false
                    }
                })

            // The back key closes the dialog, and returning false leaves the key event unconsumed.
            dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.dismiss()
                }
                false
            })
        }()
    }

    override var layoutId: Int = R.layout.dia_comment_box
}
