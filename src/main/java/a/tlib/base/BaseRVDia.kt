/*
 * Dialog counterpart of the activity list base: it uses the fragment common list layout, looks its
 * views up in the view passed to initView instead of the activity, and then calls initRVView,
 * leaving subclasses to supply the adapter.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseRVDia<T:IRVListBean,B: BaseQuickAdapter<T,out BaseViewHolder>> :BaseLDialog<BaseRVDia<T, B>>(), IBaseRV<T,B> {
    override var itemLoadingLayoutId: Int = 0
    override var lv: LoadView? = null
    /**
     * Unlike the activity's val, this is a var, so a subclass may reassign the layout.
     */
    override var layoutId: Int=R.layout.fra_common_list
    override lateinit var rv:TRecyclerView
    override var srl: SmartRefreshLayout? = null
    override var page: Int=1
    override var lastId: String=""
    override var enableloadMore: Boolean=true
    override var enableloadRefresh: Boolean=true
    abstract override var adapter:B


    override fun initView(view: View) {
        rv=view.findViewById(R.id.rv)
        rv.layoutManager= LinearLayoutManager(view.context)
        srl= view.findViewById(R.id.srl)
        lv= view.findViewById(R.id.lv)
        initRVView()
    }

}
