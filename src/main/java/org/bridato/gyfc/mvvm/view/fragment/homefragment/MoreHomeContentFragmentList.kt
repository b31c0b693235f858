/*
 * Shows one home tab's content in a two-column grid backed by a sectioned adapter. The tab
 * position from the "index" argument selects which data the view model loads, and each
 * mCategoryContents update clears the adapter's sections and redraws the grid.
 */
package org.bridato.gyfc.mvvm.view.fragment.homefragment

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.HomeFragmentViewModel

class MoreHomeContentFragmentList: BaseFragment<HomeFragmentViewModel>() {
    //当前主页大标题的下标值
    private var mIndex:Int = 0
    /**
     * Lateinit, so it must be set in initView before any update reaches the observer.
     */
    private lateinit var mAdapter:SectionedRecyclerViewAdapter
    override fun providerLayoutId(): Int{
        return R.layout.fragment_home_tab
    }

    override fun providerViewModel(): Class<HomeFragmentViewModel>? {
        return HomeFragmentViewModel::class.java
    }

    /**
     * A missing arguments bundle or a missing "index" key leaves the index at 0.
     */
    override fun initView() {
        super.initView()
        //获取当前主页大标题的下标值
        mIndex = arguments?.getInt("index") ?: 0

        mAdapter = SectionedRecyclerViewAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv_home_tab_fragment).apply {
            // Two columns; with no span size lookup set, each item takes one column.
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
        }
    }

    override fun loadData() {
        mViewModel?.getHomeTabData(mIndex)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.mCategoryContents?.observe(this, object:Observer<ArrayList<CategoryContent>>{
            override fun onChanged(t: ArrayList<CategoryContent>?) {
                mAdapter.removeAllSections()

                // Redraws the RecyclerView from the now empty section set.
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Builds section parameters that set only the item layout.
     */
    private fun getSectionParameters(itemResourceId:Int): SectionParameters = SectionParameters.builder()
        .itemResourceId(itemResourceId)
        .build()


}
