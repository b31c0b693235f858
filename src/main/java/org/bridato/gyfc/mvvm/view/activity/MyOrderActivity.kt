/*
 * Builds a six-tab order list. The title at each index is paired with the OrderFragment at the
 * same index in fragments, and each fragment gets its own "type" argument. The pager shows the
 * fragments through MyFragmentAdapter, and LinePagerNavigator draws the titles.
 * ViewPagerHelper.bind links the two so swipes and tab taps stay in step. Because tab i shows
 * fragments[i], titles and fragments must keep the same length and order.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_my_order.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.mvvm.view.fragment.oderfragment.OrderFragment
import org.bridato.gyfc.mvvm.viewmodel.MyOrderViewModel
import org.bridato.gyfc.widget.indicator.LinePagerNavigator

class MyOrderActivity : BaseActivity<MyOrderViewModel>() {
    private val titles: MutableList<String> by lazy { ArrayList<String>() }
    private val fragments: ArrayList<Fragment> by lazy { ArrayList<Fragment>() }

    override fun providerViewModel(): Class<MyOrderViewModel> = MyOrderViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_my_order

    override fun providerTitleView(): View = tool_bar

    override fun providerTitleRes(): Int = R.string.my_order_list

    override fun initView() {
        super.initView()

        // The order of these labels must match the order in which fragments are added below.
        titles.add("全部")
        titles.add("待付款")
        titles.add("待发货")
        titles.add("待收货")
        titles.add("已完成")
        titles.add("已取消")
        val allFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 0)
            }
        }
        val unpaidFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 1)
            }
        }
        val unshippedFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 2)
            }
        }
        val unreceivedFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 3)
            }
        }
        // The type codes are not in tab order. Completed uses 6, cancelled uses 5, and 4 is not
        // used here. Each fragment gets the value exactly as written.
        val completedFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 6)
            }
        }
        val cancelledFragment = OrderFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 5)
            }
        }
        // The order of these adds sets each tab's position, so it matches titles one to one.
        fragments.add(allFragment)
        fragments.add(unpaidFragment)
        fragments.add(unshippedFragment)
        fragments.add(unreceivedFragment)
        fragments.add(completedFragment)
        fragments.add(cancelledFragment)


        viewpager_home.adapter = MyFragmentAdapter(supportFragmentManager, fragments)
        indicator_home.navigator = LinePagerNavigator(
                this, titles, viewpager_home, true,
                normalTextSize = 12,
                selectedTextSize = 12,
                showIndicator = true
        )
        // This runs after both the pager adapter and the navigator are set, so the indicator
        // follows the pager from the first page.
        ViewPagerHelper.bind(indicator_home, viewpager_home)
        // With a limit equal to the tab count (6), every page stays within range of the current
        // one. Fragments are kept once created instead of being rebuilt on tab switches.
        viewpager_home.offscreenPageLimit = titles.size

    }
}
