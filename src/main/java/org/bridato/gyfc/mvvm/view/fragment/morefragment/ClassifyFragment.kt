/*
 * Shows the category list in a vertical RecyclerView with pull-to-refresh. The first load and each
 * pull both call the view model's refresh. The resultCategory observer then passes the returned
 * list to the adapter and ends the refresh animation. Tapping a category opens MoreListActivity
 * with that category's id, and the cart icon opens MallCarActivity.
 */
package org.bridato.gyfc.mvvm.view.fragment.morefragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.ClassifyAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Category
import org.bridato.gyfc.bean.CategoryList
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.MallCarActivity
import org.bridato.gyfc.mvvm.view.activity.MoreListActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.ClassifyViewModel

/**
 * 分类页面
 */
class ClassifyFragment :BaseFragment<ClassifyViewModel>() {

    private lateinit var mAdapter: RecyclerAdapter<CategoryList>

    override fun providerLayoutId(): Int = R.layout.fragment_classify
    override fun providerViewModel(): Class<ClassifyViewModel>? = ClassifyViewModel::class.java

    override fun initView() {
        super.initView()
        mAdapter = RecyclerAdapter()
        // The delegate hands back the tapped category id as a Long; from=2 marks the category page
        // as the source for MoreListActivity.
        mAdapter.addDelegateAdapter(ClassifyAdapter {
            val bundle = Bundle()
            //2:来源于分类
            bundle.putInt("from",2)
            //标签id
            bundle.putLong("category",it)
            // If the fragment is no longer attached to an activity, the tap does nothing.
            activity?.let { act -> jumpToActivity(act, MoreListActivity::class.java, bundle) }
        })

        requireView().findViewById<RecyclerView>(R.id.rcl_content).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }

        object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Matches the clicked view against the cart icon by identity; any other view falls
                // through with no action.
                when(view) {
                    requireView().findViewById<ImageView>(R.id.iv_mall_car) -> {
                        activity?.let { jumpToActivity(it, MallCarActivity::class.java) }
                    }
                }
            }

        }.let {
            setOnClickListener(
                arrayOf(
                    requireView().findViewById<ImageView>(R.id.iv_mall_car),
                ),
                it
            )
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
            setOnRefreshListener(object : OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel?.refresh()
                }

            })
        }
        // Load-more is off, so the list reloads only through pull-down refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.resultCategory?.observe(this, object : Observer<Category>{
            override fun onChanged(t: Category) {
                // A null dataList leaves the adapter's current items in place.
                t.dataList?.let {
                    mAdapter.setDataList(it)
                }
                // Runs on every emission, so the refresh indicator also stops after the initial
                // load.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                         .finishRefresh()
            }
        })
    }

    override fun loadData() {
        // This is the same call the pull listener makes, so the first load also ends in the
        // resultCategory observer.
        mViewModel?.refresh()
    }

}
