package a.tlib.base

import a.tlib.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The library's fragment: shows [layoutId], then runs [initView]. It is visible while resumed and
 * not hidden (a pager resumes only its current page): [onVisible] and [onInvisible] follow that,
 * [initImmersionBar] runs on each showing and [firstShowLoadData] on the first.
 */
abstract class BaseFragment : Fragment() {
    abstract val layoutId: Int
    val act: FragmentActivity get() = requireActivity()

    /** The layout's view with id statusBarView, which stands in for the status bar. */
    val statusBarView: View? get() = view?.findViewById(R.id.statusBarView)
    private var firstShow = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    abstract fun initView()

    open fun initImmersionBar() {}

    open fun onVisible() {}

    open fun onInvisible() {}

    open fun firstShowLoadData() {}

    override fun onResume() {
        super.onResume()
        if (!isHidden) shown()
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onInvisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isResumed) return
        if (hidden) onInvisible() else shown()
    }

    private fun shown() {
        initImmersionBar()
        if (firstShow) {
            firstShow = false
            firstShowLoadData()
        }
        onVisible()
    }

    /** Shows [show] in fm's container fl (adding it the first time) and hides [hide]. */
    fun showHideFragment(fm: FragmentManager, show: Fragment, hide: Fragment? = null) {
        fm.showHide(show, hide)
    }
}

internal fun FragmentManager.showHide(show: Fragment, hide: Fragment?) {
    val transaction = beginTransaction()
    if (!show.isAdded) transaction.add(R.id.fl, show)
    transaction.show(show)
    hide?.let { transaction.hide(it) }
    transaction.commitAllowingStateLoss()
}
