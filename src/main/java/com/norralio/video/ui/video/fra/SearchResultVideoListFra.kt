/*
 * Shows a two-column grid of short videos from a search, using the list adapter defined in
 * SearchResultListFra. onViewInited reads type from the arguments, sets up the grid and calls
 * refresh(). Each request sends type, AppBiz.searchContent and the current page to liveApi.search
 * and reads data.search_live. Tapping an item opens VideoAct with the whole adapter list and the
 * tapped position. Create it through newInstance so the TYPE argument is present.
 */
package com.norralio.video.ui.video.fra

import a.tlib.base.BaseRVFra
import a.tlib.utils.getIntArgument
import a.tlib.utils.IntentUtil
import a.tlib.utils.setPaddingPT
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.norralio.video.R
import com.norralio.video.api.liveApi
import com.norralio.video.biz.AppBiz
import com.norralio.video.model.ShortVideoBean
import com.norralio.video.ui.video.act.VideoAct

class SearchResultVideoListFra : BaseRVFra<ShortVideoBean,
        SearchResultListFra.VideoSearchResultAdapter>() {

    private var type:Int=0
    override var adapter = SearchResultListFra.VideoSearchResultAdapter()

    override fun onViewInited() {
        // The type is read once here and reused for every page request.
        type = getIntArgument(TYPE)
        rv.layoutManager = GridLayoutManager(context, 2)
        rv.setPaddingPT(10, 10, 10, 10)
        rv.addItemDecoration(GridSpaceItemDecoration(30, false))
        rv.adapter = adapter
        // The whole loaded list goes to VideoAct, not just the tapped item, so the player gets
        // every loaded video.
        adapter.setOnItemClickListener { _, view, position ->
            VideoAct.start(act,
                adapter.data,
                position)
        }

        // Starts the first load as soon as the view is ready.
        refresh()
    }

    override fun loadListData() {
        liveApi.search(type.toString(),AppBiz.searchContent,page.toString()).bindMain(this).normalSub {
            // The empty layout is shown only when the first page is null or empty. An empty later
            // page, or a null list, still goes through loadSuccess.
            if(it.data?.search_live.isNullOrEmpty()&&page==1){
                lv?.showEmpty(R.layout.layout_empty_gift_view)
            }else{
                loadSuccess(it.data?.search_live)
            }
        }
    }


    companion object {
        /**
         * This is the bundle key shared by newInstance and getIntArgument.
         */
        private var TYPE = "type"
        @JvmStatic
        fun newInstance(type:Int): SearchResultVideoListFra {
            val fragment = SearchResultVideoListFra()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }
}
