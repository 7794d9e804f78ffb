/*
 * Serves a given list of fragments to a pager; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
 * the shown page, which is what drives BaseFragment's onVisible and onInvisible.
 */
package a.tlib.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

open class FragmentPageAdapter(
    fm: FragmentManager,
    private val mFragments: List<Fragment>
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(index: Int): Fragment {
        return mFragments[index]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

}
