/*
 * Activity base for a list screen: it shows the common list layout, binds the list, refresh and
 * load views in initView, then calls initRVView, so subclasses only supply the adapter.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseRVAct<T:IRVListBean,B : BaseQuickAdapter<T,out BaseViewHolder>> :BaseActivity(),IBaseRV<T,B> {
    override var itemLoadingLayoutId: Int = 0
    override var lv: LoadView? = null
    override val layoutId: Int = R.layout.act_common_list
    override lateinit var rv:TRecyclerView
    override var srl: SmartRefreshLayout? = null
    override var page: Int=1
    override var lastId: String=""
    override var enableloadMore: Boolean=true
    override var enableloadRefresh: Boolean=true
    abstract override var adapter:B

    override fun initView() {
        rv=findViewById(R.id.rv)
        rv.layoutManager= LinearLayoutManager(this)
        srl= findViewById(R.id.srl)
        lv= findViewById(R.id.lv)
        // rv is lateinit, so it has to be bound before initRVView runs; reading it while unbound
        // throws.
        initRVView()
    }

}
