/*
 * Stand-in for the VerificationCodeView widget: a six-digit number input in a RelativeLayout. It
 * reports when six digits are in and when a digit is deleted.
 */
package com.tuo.customview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.RelativeLayout

class VerificationCodeView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * The digit count is fixed at six, and the XML attributes passed in are ignored; the real
     * widget reads its digit count and box styling from attributes.
     */
    private val length = 6
    private var listener: InputCompleteListener? = null
    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(length))
        gravity = Gravity.CENTER
        letterSpacing = 1f
    }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (before > count) listener?.deleteContent()
            }

            override fun afterTextChanged(s: Editable) {
                if (s.length == length) listener?.inputComplete()
            }
        })
    }

    val inputContent: String get() = editText.text.toString()

    fun setInputCompleteListener(listener: InputCompleteListener) {
        this.listener = listener
    }

    interface InputCompleteListener {
        fun inputComplete()

        fun deleteContent()
    }
}
