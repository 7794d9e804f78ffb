package a.tlib.widget.dialog.commonDialog

import a.tlib.R
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager

/**
 * A message box: title, message and up to two buttons. Each button closes the box, then runs its
 * click. Parts that are not set stay hidden.
 */
class MsgDialog : BaseLDialog<MsgDialog>() {
    override val layoutId: Int = R.layout.dia_msg
    private var fm: FragmentManager? = null
    private var title: String? = null
    private var msg: CharSequence? = null
    private var left: String? = null
    private var leftClick: (() -> Unit)? = null
    private var right: String? = null
    private var rightClick: (() -> Unit)? = null

    init {
        setWidthScale(0.8f)
    }

    companion object {
        /** A box that [show] will put in fm. */
        @JvmStatic
        fun init(fm: FragmentManager?): MsgDialog = MsgDialog().apply { this.fm = fm }
    }

    fun setTitle(title: String): MsgDialog = apply { this.title = title }

    fun setMsg(msg: CharSequence): MsgDialog = apply { this.msg = msg }

    fun setLeft(text: String, click: (() -> Unit)? = null): MsgDialog = apply {
        left = text
        leftClick = click
    }

    fun setRight(text: String, click: (() -> Unit)? = null): MsgDialog = apply {
        right = text
        rightClick = click
    }

    fun show(): MsgDialog = show(fm)

    override fun initView(view: View) {
        fill(view.findViewById(R.id.tv_title), title)
        fill(view.findViewById(R.id.tv_msg), msg)
        // The message may hold clickable spans (links to agreements).
        view.findViewById<TextView>(R.id.tv_msg).movementMethod = LinkMovementMethod.getInstance()
        fill(view.findViewById(R.id.tv_left), left).setOnClickListener {
            dismiss()
            leftClick?.invoke()
        }
        fill(view.findViewById(R.id.tv_right), right).setOnClickListener {
            dismiss()
            rightClick?.invoke()
        }
    }

    private fun fill(tv: TextView, text: CharSequence?): TextView {
        tv.visibility = if (text == null) View.GONE else View.VISIBLE
        tv.text = text
        return tv
    }
}
