/*
 * Shows score-history results in a list with pull-to-refresh and load-more. initData asks the view
 * model for the first page. The refresh and load-more listeners call the view model and record in
 * isRefresh which kind of request was made. The observer on historyResult reads that flag to
 * either replace or extend mData, hands the list to the adapter and ends both loading indicators.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_history_result.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.HistoryResultAdapter
import org.bridato.gyfc.adapter.HistoryResultAdapter2
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.GroupHistoryResult
import org.bridato.gyfc.mvvm.viewmodel.HistoryViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class HistoryResultActivity : BaseActivity<HistoryViewModel>() {

    private lateinit var mAdapter: RecyclerAdapter<GroupHistoryResult>
    /**
     * The one list given to the adapter on every update; it grows with each load-more page and is
     * emptied only when a refresh result arrives.
     */
    private val mData = arrayListOf<GroupHistoryResult>()
    /**
     * Starts false, so the first result from getScoreHistory is appended to the empty list; the
     * listeners then overwrite it with each gesture.
     */
    private var isRefresh = false

    override fun providerContentId(): Int {
        return R.layout.activity_history_result
    }

    override fun providerViewModel(): Class<HistoryViewModel> {
        return HistoryViewModel::class.java
    }

    override fun providerTitleView(): View {
        return tool_bar
    }

    override fun providerTitleRes(): Int {
        return R.string.history_result
    }

    override fun initView() {
        super.initView()
        rcl_content.layoutManager = LinearLayoutManager(this)
        rcl_content.addItemDecoration(SpaceItemDecoration(0, 0, 0, 40, 1))
        mAdapter = RecyclerAdapter()
        mAdapter.addDelegateAdapter(HistoryResultAdapter())
        mAdapter.addDelegateAdapter(HistoryResultAdapter2())
        rcl_content.adapter = mAdapter
        refresh.setEnableLoadMore(true)
        refresh.setOnRefreshListener {
            mViewModel?.refreshData()
            isRefresh = true;
        }

        refresh.setOnLoadMoreListener {
            mViewModel?.loadMoreData()
            isRefresh = false;
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.getScoreHistory()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.historyResult?.observe(this, Observer {
            // A refresh replaces the list, a load-more appends to it
            if(isRefresh){
                mData.clear()
            }
            mData.addAll(it)
            mAdapter.setDataList(mData)
            // Both finish calls run for every result, whichever gesture started it, so neither
            // indicator is left spinning.
            refresh.finishRefresh()
            refresh.finishLoadMore()
        })
    }
}
