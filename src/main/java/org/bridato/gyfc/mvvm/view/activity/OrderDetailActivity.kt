/*
 * Shows one order's details. initView reads an order identifier and a status code from the intent
 * extras, asks the view model to load that order, and prepares a horizontal goods list. Each time
 * the view model's order result emits, subscribeUi fills the header, address, goods, count, time
 * and price views. One good is shown in a fixed single-item group, while two or more go into the
 * horizontal list. The tip text comes from the status code in the intent, not from the loaded
 * order.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.OrderGoodsAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.GoodsList
import org.bridato.gyfc.ext.dateFormat
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.viewmodel.OrderDetailViewModel
import org.bridato.gyfc.util.GlideUtils

/**
 * 订单详情
 */
class OrderDetailActivity : BaseActivity<OrderDetailViewModel>() {

    /**
     * Stays 0 when the intent has no extras, and 0 matches none of the tip cases.
     */
    private var orderStatus: Int = 0

    override fun providerViewModel(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun providerContentId(): Int {
        return R.layout.activity_order_detail
    }

    override fun providerTitleRes(): Int {
        return R.string.order_detail
    }

    override fun providerTitleView(): View {
        return tool_bar
    }

    private lateinit var mAdapter: RecyclerAdapter<GoodsList>

    override fun initView() {
        super.initView()

        val order = intent.extras?.getString("order")
        order?.let {
            // The load is only requested when the "order" extra is present; without it, no request
            // is made here.
            mViewModel?.getOrderList(order)
        }

        val extras = intent.extras
        if (extras != null) {
            orderStatus = extras.getInt("order_status")
        }

        rlv_more.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }

        mAdapter = RecyclerAdapter<GoodsList>().apply {
            addDelegateAdapter(OrderGoodsAdapter {

            })
        }
        rlv_more.adapter = mAdapter
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.resultOrder?.observe(this, Observer {
            tv_order_type.text = it.orderStatusText
            tv_name_phone.text = it.consignee + ":   " + it.mobile
            tv_address.text = "地址： " + it.address
            // A null goods list counts as 0, and with 0 neither branch runs, so the goods views
            // keep whatever they showed before.
            val listSize = it.goodsList?.size ?: 0
            when {
                listSize == 1 -> {
                    val goods = it.goodsList!![0]
                    group_single.visible()
                    rlv_more.gone()
                    GlideUtils.loadImageSimply(
                        MyApplication.instance,
                        goods.picUrl,
                        iv_goods
                    )
                    tv_goods_name.text = goods.goodsName
                    // The count here is fixed at 1 rather than read from the goods entry.
                    tv_number.text = getString(R.string.number_s, 1)
                }
                listSize > 1 -> {
                    // invisible rather than gone keeps the single-item group's space in the
                    // layout.
                    group_single.invisible()
                    rlv_more.visible()
                    mAdapter.setDataList(it.goodsList!!)
                    rlv_more.adapter = mAdapter
                    // For example, three goods are all passed to setDataList, and number_s is
                    // formatted with 3.
                    tv_number.text = getString(R.string.number_s, listSize)
                }
            }
            tv_order_no.text = it.orderSn
            tv_order_time.text = dateFormat(it.addTime)
            tv_goods_price.text = getString(R.string.goods_price, it.actualPrice)

            // Only these five codes set a tip; any other value, including the default 0, leaves
            // the tip text unchanged.
            when (orderStatus) {
                101 -> tv_order_tips.text = "您的订单等待支付"
                102 -> tv_order_tips.text = "您的订单已经取消"
                201 -> tv_order_tips.text = "您的订单等待商家发货"
                301 -> tv_order_tips.text = "您的订单已发货"
                402 -> tv_order_tips.text = "您的订单已签收，感谢您在示例商城购物，欢迎您再次光临！"
            }

        })
    }
}
