/*
 * Hosts three pages, skill, exercise and song, in a ViewPager with a MagicIndicator tab strip.
 * initView builds the pager adapter on the child fragment manager, sets the navigator with the tab
 * titles, then binds indicator and pager so swipes and tab taps move together. loadData does
 * nothing.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel
import org.bridato.gyfc.widget.indicator.LinePagerNavigator

class MakeScheduleFragment : BaseFragment<BaseViewModel>() {

    /**
     * The order must match the order the fragments are added in initView, because titles pair with
     * pages by index.
     */
    private val titles = listOf("技法教学", "练习", "曲目教学")

    override fun providerLayoutId(): Int =
            R.layout.fragment_make_schedule

    override fun loadData() {

    }

    override fun initView() {
        super.initView()
        val viewpagerMakeSchedule =
            requireView().findViewById<ViewPager>(R.id.viewpager_make_schedule)
        val fragments = arrayListOf<Fragment>()
        fragments.add(SkillFragment())
        fragments.add(ExerciseFragment())
        fragments.add(SongFragment())
        // childFragmentManager is used because the pages are nested inside this fragment.
        viewpagerMakeSchedule.adapter =
            MyFragmentAdapter(childFragmentManager, fragments)
        requireView().findViewById<MagicIndicator>(R.id.indicator_make_schedule).navigator =
            LinePagerNavigator(context!!, titles, viewpagerMakeSchedule, true,
                normalColor = R.color.transparent, selectedColor = R.color.transparent, isAdjustMode = true) {
            }

        requireView().findViewById<MagicIndicator>(R.id.indicator_make_schedule).let {
            ViewPagerHelper.bind(it, viewpagerMakeSchedule)
        }
        // With three pages, a limit of 3 keeps every page in memory. Switching tabs therefore does
        // not recreate ExerciseFragment or repeat its chained requests.
        viewpagerMakeSchedule.offscreenPageLimit = titles.size
    }
}
