/*
 * Shows one category of orders, chosen by the "type" argument, in a pull-to-refresh list. A
 * RecyclerAdapter with one delegate per order status draws the rows, and the row buttons call the
 * view model to repurchase, confirm receipt or fetch payment info. A refresh passes true to
 * getOrderList and sets isRefresh, while the first load and load-more do not. The resultOrder
 * observer then uses that flag to replace or extend mData. A confirmed receipt and
 * queryOrderStatus both start a new refresh.
 */
package org.bridato.gyfc.mvvm.view.fragment.oderfragment

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_order.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.OrderCancelAdapter
import org.bridato.gyfc.adapter.OrderDistributionAdapter
import org.bridato.gyfc.adapter.OrderDoneAdapter
import org.bridato.gyfc.adapter.OrderObligationAdapter
import org.bridato.gyfc.adapter.OrderReceivingAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.OrderViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class OrderFragment : BaseFragment<OrderViewModel>() {

    //划分订单类型
    private var mShowType = 0
    /**
     * This flag decides whether the next resultOrder replaces the list or appends to it. It is
     * false at first, so the first page is appended to an empty list.
     */
    private var isRefresh = false
    /**
     * Pages accumulate here across load-more calls, and the same list is handed to the adapter
     * each time.
     */
    private var mData = arrayListOf<OrderBean>()

    private lateinit var mAdapter : RecyclerAdapter<OrderBean>

    companion object{
        const val ORDER = "order"
    }

    override fun providerViewModel(): Class<OrderViewModel> = OrderViewModel::class.java
    override fun providerLayoutId(): Int = R.layout.fragment_order

    override fun loadData() {
        mViewModel?.getOrderList(mShowType)
    }

    override fun initView() {
        super.initView()
        // A missing "type" argument falls back to 0, the same as the field's default.
        mShowType = arguments?.getInt("type") ?: 0
        rcl_content.layoutManager = LinearLayoutManager(activity)
        rcl_content.addItemDecoration(
            SpaceItemDecoration(0, 0, 0, 40, 1)
        )

        // Each callback receives the bean of the tapped row and passes only its orderSn. Completed
        // and cancelled orders both lead to repurchase.
        mAdapter = RecyclerAdapter<OrderBean>().apply {
            addDelegateAdapter(OrderDoneAdapter(context){ itemBean ->
                mViewModel?.repurchase(itemBean.orderSn)
            })//完成
            addDelegateAdapter(OrderCancelAdapter(context){ itemBean ->
                mViewModel?.repurchase(itemBean.orderSn)
            })//取消
            addDelegateAdapter(OrderDistributionAdapter(context))//配送中
            addDelegateAdapter(OrderReceivingAdapter(context){ orderBean ->
                mViewModel?.confirm(orderBean.orderSn)
            })//待收货
            addDelegateAdapter(OrderObligationAdapter(context){ orderBean ->
                mViewModel?.getAppPayInfo(orderBean.orderSn)
            })//待付款
        }

        rcl_content.adapter = mAdapter

        refresh.setEnableLoadMore(true)
        refresh.setOnRefreshListener {
            mViewModel?.getOrderList(mShowType, true)
            isRefresh = true
        }
        // Load-more requests without the refresh flag, so the observer appends the new page.
        refresh.setOnLoadMoreListener {
            mViewModel?.getOrderList(mShowType)
            isRefresh = false
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.apply {

            // After a receipt is confirmed, the list is reloaded as a refresh so the order's new
            // status appears.
            resultConfirm.observe(this@OrderFragment, Observer {
                mViewModel?.getOrderList(mShowType, true)
                isRefresh = true
            })

            // The pair is passed to goPay with its second value first, and nothing happens if the
            // fragment has no activity.
            resultPayInfo.observe(this@OrderFragment, Observer { info ->
                activity?.let {
                    goPay(info.second, info.first, it)
                }
            })

            // Example: with 20 items loaded, a load-more page of 10 gives 30 items, but a refresh
            // clears them first and keeps only the new page. The finish call that matches the mode
            // stops the refresh or load-more spinner.
            resultOrder.observe(this@OrderFragment, Observer { list->
                if (isRefresh){
                    mData.clear()
                    refresh.finishRefresh()
                }
                else
                    refresh.finishLoadMore()

                mData.addAll(list.dataList)
                mAdapter.setDataList(mData)

                // The empty view depends on the whole list, so an empty load-more page leaves the
                // earlier items on screen.
                if (mData.isEmpty()){
                    include_no_data.visible()
                }else{
                    include_no_data.gone()
                }

            })

            // autoRefresh runs the refresh listener above, so this reloads the list and sets
            // isRefresh.
            queryOrderStatus.observe(this@OrderFragment, Observer {
                refresh.autoRefresh()
            })

        }
    }

}
