/*
 * Shows goods in a two-column grid, where tapping an item opens GoodsDetailActivity with the goods
 * id. initView reads the "from" extra to pick the data source. For 1, it fills the list from a
 * CategoryList passed in the intent and uses its name as the title. For 2, it asks the view model
 * for a category id, and the observer set in subscribeUi fills the list. Both paths write to
 * mAdapter, so it must be assigned before any data arrives.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.activity_more_list.*
import kotlinx.android.synthetic.main.activity_more_list.view.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MoreListAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.CategoryList
import org.bridato.gyfc.bean.Goods
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.MoreListViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class MoreListActivity : BaseActivity<MoreListViewModel>() {

    private lateinit var mAdapter: RecyclerAdapter<Goods>

    override fun providerViewModel(): Class<MoreListViewModel> = MoreListViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_more_list

    override fun providerTitleView(): View = tool_bar

    override fun providerTitleRes(): Int = R.string.professional_musical_instrument

    override fun initView() {
        super.initView()
        rcl_content.layoutManager = GridLayoutManager(this, 2)
        rcl_content.addItemDecoration(SpaceItemDecoration(10, 0, 0, 0, 2))
        mAdapter = RecyclerAdapter<Goods>().apply {
            addDelegateAdapter(MoreListAdapter { goods ->
                startGoodsDetail(goods.id.toString())
            })
        }
        rcl_content.adapter = mAdapter

        // 获取传参
        val bundle = intent.extras
        // If there are no extras, this is null. If the key is missing, getInt gives 0. In both
        // cases neither branch runs and the grid stays empty.
        val from = bundle?.getInt("from")
        if (from == 1) {
            // 一级分类首页-更多
            val categoryList = bundle!!.getSerializable("category") as CategoryList
            tool_bar.tv_title.text = categoryList.name
            // A null goodsList leaves the adapter with no data.
            categoryList.goodsList?.let { mAdapter.setDataList(it) }
        } else if (from == 2) {
            // 二级分类列表
            val topicId = bundle!!.getLong("category")
            // The grid is not filled here; the observer in subscribeUi fills it.
            mViewModel?.getCategoryList(topicId)
        }


    }

    override fun subscribeUi() {
        super.subscribeUi()
        // Each emission replaces the adapter's whole list. A null dataList keeps the items already
        // shown.
        mViewModel?.resultClassifyChildProduct?.observe(this, Observer {
            it.dataList?.let { products -> mAdapter.setDataList(products) }
        })
    }

    private fun startGoodsDetail(goodsId: String) {
        val bundle = Bundle()
        bundle.putString("goodsId", goodsId)
        jumpToActivity(GoodsDetailActivity::class.java, bundle)
    }

}
