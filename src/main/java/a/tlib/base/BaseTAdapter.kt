/*
 * Adapter base that uses MyViewHolder and fades its items in with the default alpha animation.
 */
package a.tlib.base

import com.chad.library.adapter.base.BaseQuickAdapter

abstract class BaseTAdapter<T : IRVListBean>(layoutId: Int) : BaseQuickAdapter<T, MyViewHolder>(layoutId) {
    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }
}
