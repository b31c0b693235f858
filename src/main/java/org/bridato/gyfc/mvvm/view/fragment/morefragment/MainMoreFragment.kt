/*
 * Sets up the top screen of this section: it hides the toolbar's back icon, sets the toolbar
 * title, and builds three tab pages, each paired with a title by its position in the list. The
 * pages go into a ViewPager through MyFragmentAdapter, and a LinePagerNavigator draws their titles
 * in indicator_home. Clicks switch the header between tab mode (indicator and order link shown)
 * and search mode (ll_search shown). titles and fragments are filled only in initView, and they
 * must keep the same length and order.
 */
package org.bridato.gyfc.mvvm.view.fragment.morefragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_main_more.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.view.activity.MyOrderActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MoreViewModel
import org.bridato.gyfc.widget.indicator.LinePagerNavigator

class MainMoreFragment : BaseFragment<MoreViewModel>() {

    /**
     * Each entry labels the page at the same index in fragments, and its size also sets how many
     * pages stay loaded.
     */
    private val titles by lazy { mutableListOf<String>() }
    private val fragments by lazy { arrayListOf<Fragment>() }

    override fun providerViewModel(): Class<MoreViewModel>
        = MoreViewModel::class.java

    override fun providerLayoutId() = R.layout.fragment_main_more


    override fun initView() {
        super.initView()
        // The back icon and title live inside the included tool_bar layout, so each lookup goes
        // through that view first.
        requireView().findViewById<View>(R.id.tool_bar)
            .findViewById<ImageView>(R.id.iv_title_back).invisible()
        requireView().findViewById<View>(R.id.tool_bar)
            .findViewById<TextView>(R.id.tv_title).text = "国韵方程"

        titles.add("首页")
        titles.add("宝贝")
        titles.add("分类")

        fragments.add(HomePageFragment())
        fragments.add(TreasureFragment())
        fragments.add(ClassifyFragment())

        // childFragmentManager is used because the pages are nested inside this fragment rather
        // than hosted by the activity.
        viewpager_home.adapter = MyFragmentAdapter(childFragmentManager, fragments)
        indicator_home.navigator =
            LinePagerNavigator(context!!, titles, viewpager_home, true, isAdjustMode = true)
        // Binding passes the ViewPager's scroll and page-change events to the indicator, so the
        // tab underline follows swipes as well as taps.
        ViewPagerHelper.bind(indicator_home, viewpager_home)
        // With three pages, a limit of 3 keeps both other pages alive from any position, so
        // switching tabs never rebuilds a page.
        viewpager_home.offscreenPageLimit = titles.size

        // tv_search and tv_cancel undo each other: search hides the tabs and order link and shows
        // ll_search, while cancel restores them.
        setOnClickListener(tv_search, tv_big_search, tv_cancel, tv_order) {
            when (it) {
                tv_search -> {
                    indicator_home.invisible()
                    tv_order.invisible()
                    ll_search.visible()
                    tv_search.gone()
                }
                tv_big_search -> {

                }
                tv_cancel -> {
                    indicator_home.visible()
                    tv_search.visible()
                    ll_search.gone()
                    tv_order.visible()
                }
                // The safe call means a tap made while the fragment is detached opens nothing.
                tv_order -> {
                    activity?.jumpToActivity(MyOrderActivity::class.java) }
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
    }

    override fun loadData() {
    }
}
