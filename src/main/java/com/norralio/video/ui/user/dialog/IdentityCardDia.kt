/*
 * Dialog that shows a person's name and a masked ID number, both stored as arguments by
 * newInstance and read back in initView. Each line is filled only when its value is present and
 * non-empty; otherwise the layout's own text stays.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norralio.video.R

class IdentityCardDia : BaseLDialog<IdentityCardDia>() {

    companion object {
        private var ID_NUMBER = "id_number"
        private var ID_NAME = "id_name"

        @JvmStatic
        fun newInstance(id_number: String,id_name: String): IdentityCardDia {
            val fragment = IdentityCardDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(
                bundle,
                arrayOf<Pair<String, Any?>>(ID_NUMBER to id_number, ID_NAME to id_name)
            )
            fragment.arguments = bundle
            return fragment
        }

    }

    init {
        setWidthPt(861f)
    }

    private var id_name: String? = ""
    private var id_number: String? = ""

    override val layoutId = R.layout.dia_identity_card

    override fun initView(view: View) {

        id_name = getStringArgument(ID_NAME)
        id_number = getStringArgument(ID_NUMBER)

        if (!id_name.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_name).text =
                "姓名：${id_name}"
        }
        if (!id_number.isNullOrEmpty()) {
            // The non-empty check above makes the non-null assertion hold here. For example,
            // 123456789012345678 becomes 123********678. The mask is always eight asterisks
            // whatever the length, and a value with no match, such as one under six characters, is
            // shown unchanged.
            val number = id_number!!

            // Keep the first and last three characters, mask everything in between
            requireView().findViewById<TextView>(R.id.tv_identity).text =
                "身份证：" + number.replace(Regex("(\\d{3})\\d*([0-9a-zA-Z]{3})"), "$1********$2")

        }

    }

}
