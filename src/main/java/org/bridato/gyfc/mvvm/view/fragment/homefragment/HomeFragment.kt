/*
 * Builds the home screen's tab pager from titles and fills the banner from HomeFragmentViewModel.
 * The pages, indicator and pager are wired in initView; the banners are fetched in loadData and
 * drawn by the mBanners observer.
 */
package org.bridato.gyfc.mvvm.view.fragment.homefragment

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.HomeFragmentViewModel
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.indicator.LinePagerNavigator

/**
 * 首页: the banners on top and one HomeTabFragmentList per teaching category below.
 */
class HomeFragment : BaseFragment<HomeFragmentViewModel>() {

    /**
     * titles[i] labels the tab with "index" i, whose content HomeTabFragmentList picks by index.
     */
    private val titles = listOf("技法教学", "练习", "曲目教学", "欣赏", "伴奏", "曲谱")

    override fun providerLayoutId(): Int = R.layout.fragment_home

    override fun providerViewModel(): Class<HomeFragmentViewModel> = HomeFragmentViewModel::class.java

    override fun initView() {
        super.initView()
        val fragments = arrayListOf<Fragment>()
        // Each tab gets its position as "index" and its label as "title" in the page's arguments.
        titles.forEachIndexed { index, title ->
            fragments.add(HomeTabFragmentList().apply {
                arguments = Bundle().apply {
                    putInt("index", index)
                    putString("title", title)
                }
            })
        }
        // childFragmentManager, because the pages are nested inside this fragment.
        vp_home_tab.adapter = MyFragmentAdapter(childFragmentManager, fragments)
        // Both text sizes are 12, so only the indicator marks the selected tab.
        indicator_home_tab.navigator = LinePagerNavigator(
            requireContext(), titles, vp_home_tab, true,
            normalTextSize = 12,
            selectedTextSize = 12,
            showIndicator = true
        )
        // Keeps the indicator's selection and scroll in step with the pager.
        ViewPagerHelper.bind(indicator_home_tab, vp_home_tab)
        // With the limit at 6 no tab page is destroyed while swiping, so each page keeps its view
        // and loads its data only once.
        vp_home_tab.offscreenPageLimit = titles.size
    }

    /**
     * Banners are fetched once per view, on its first resume.
     */
    override fun loadData() {
        mViewModel?.getHomeBanners()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.mBanners?.observe(this, Observer {
            // A null result or list leaves the banner as it is.
            val banners = it?.dataList ?: return@Observer
            banner_home.setViews(banners.size) { position ->
                ImageView(requireContext()).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    GlideUtils.loadImageSimply(requireContext(), banners[position].coverImage, this)
                }
            }
        })
    }
}
