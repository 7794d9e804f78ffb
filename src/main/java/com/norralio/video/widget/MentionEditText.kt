/*
 * Colours @-mentions while the user types. After each edit, a text watcher removes this class's
 * own spans and adds a new one for each regex match. Changing the mention colour repaints the
 * current text the same way.
 */
package com.norralio.video.widget

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A comment input that shows each "@name" mention in the mention colour.
 */
class MentionEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    /**
     * Starts as the text colour at construction, so mentions look like plain text until
     * setMentionTextColor is called.
     */
    private var mentionColor = currentTextColor
    private val mention = Regex("@[^@\\s]+")

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = colorMentions(s)
        })
    }

    fun setMentionTextColor(color: Int) {
        mentionColor = color
        text?.let { colorMentions(it) }
    }

    private fun colorMentions(s: Editable) {
        // Only MentionSpan instances are removed, so colour spans of other types stay.
        s.getSpans(0, s.length, MentionSpan::class.java).forEach { s.removeSpan(it) }
        mention.findAll(s).forEach {
            // range.last is inclusive, so one is added to get the span's end.
            s.setSpan(MentionSpan(mentionColor), it.range.first, it.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private class MentionSpan(color: Int) : ForegroundColorSpan(color)
}
