/*
 * Base list fragment: it supplies a shared list layout id and implements the IBaseRV state, with
 * paging defaults and refresh and load-more switched on. Once the view exists, it binds the
 * recycler, refresh layout and load view and gives the list a vertical linear layout.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseRVFra<T : IRVListBean, B : BaseQuickAdapter<T, out BaseViewHolder>> : BaseFragment(), IBaseRV<T, B> {
    override lateinit var rv: TRecyclerView
    override var page = 1
    override var lastId: String = ""
    abstract override var adapter: B
    override var layoutId: Int = R.layout.fra_common_list
    override var enableloadMore = true
    override var enableloadRefresh = true
    override var itemLoadingLayoutId = 0
    override var srl: SmartRefreshLayout? = null
    override var lv: LoadView? = null

    /**
     * Views are looked up before initRVView runs, so rv, srl and lv are set before the shared list
     * setup reaches them.
     */
    override fun initView() {
        view?.apply {
            rv = findViewById(R.id.rv)
            rv.layoutManager = LinearLayoutManager(context)
            srl = findViewById(R.id.srl)
            lv = findViewById(R.id.lv)
        }
        initRVView()

    }

}
