/*
 * Shows a loading dialog of 150 by 125 dp that can be dismissed by touching outside it. initView
 * gives its LoadingView a delay of 80 and whatever text setText stored.
 */
package a.tlib.widget.loading

import a.tlib.R
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View

class LoadingDia : BaseLDialog<LoadingDia>() {
    override val layoutId: Int = R.layout.dia_loading
    private var showText: String = "加载中..."

    init {
        setWidthDp(150f)
        setHeightDp(125f)
        setBackgroundLight()
        setCancelableOutside()
    }

    companion object {
        @JvmStatic fun newInstance(): LoadingDia = LoadingDia()
    }

    override fun initView(view: View) {
        // Look the loading view up in the fragment's own root view
        this.view!!.findViewById<LoadingView>(R.id.loading_view).setDelay(80)
        this.view!!.findViewById<LoadingView>(R.id.loading_view).setLoadingText(showText)
    }

    /**
     * This only stores the text. Call it before the dialog's view is created, because initView
     * reads showText once.
     */
    fun setText(text: String) {showText = text}

}
