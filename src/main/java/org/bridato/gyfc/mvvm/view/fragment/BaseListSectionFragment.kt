package org.bridato.gyfc.mvvm.view.fragment

import androidx.recyclerview.widget.RecyclerView

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel

/**
 * 描述：分组列表Fragment的基类
 * mAdapter exists from construction and outlives the view, so its sections stay when the view is
 * made again. initView puts it into providerRecyclerView with providerLayoutManager.
 */
abstract class BaseListSectionFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    protected val mAdapter = SectionedRecyclerViewAdapter()

    /**
     * 提供列表View，此时根布局已创建
     */
    abstract fun providerRecyclerView(): RecyclerView

    abstract fun providerLayoutManager(): RecyclerView.LayoutManager

    override fun initView() {
        super.initView()
        providerRecyclerView().apply {
            layoutManager = providerLayoutManager()
            adapter = mAdapter
        }
    }

    /**
     * 分组的头部与子项布局
     */
    protected fun getSectionParameters(headerRes: Int, itemRes: Int): SectionParameters =
        SectionParameters.builder()
            .headerResourceId(headerRes)
            .itemResourceId(itemRes)
            .build()
}
