/*
 * Renders an order row for orders whose status is 201 inside a delegate-based list, choosing
 * between a single-goods layout and a horizontal nested list of goods. The outer list asks
 * isTheViewType which rows to claim, then calls onCreateViewHolder and onBindViewHolder. Binding
 * fills the price, time, status text and goods views. Every tap on goods opens the order detail
 * screen through gotoOrderDetail, which passes the order number and the fixed status.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GoodsList
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.ext.dateFormat
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.view.activity.OrderDetailActivity
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.RadiuImageView

/**
 * context may be null; it is used for the nested layout manager and the count string, and if it is
 * null tv_number gets null text.
 */
class OrderDistributionAdapter(private val context: Context?) :
    IDelegateAdapter<OrderBean>() {

    /**
     * Replaced on every multi-goods bind, so it only references the adapter of the row bound last;
     * each nested RecyclerView keeps its own through its adapter property.
     */
    private lateinit var mAdapter: RecyclerAdapter<GoodsList>

    override fun isTheViewType(position: Int, t: OrderBean) = t.orderStatus == 201

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_order_distribution, parent, false)
        return OrderDistributionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: OrderBean) {
        val orderDistributionViewHolder = holder as OrderDistributionViewHolder

        val goodsList = t.goodsList

        // When goodsList is null, the goods views, count and nested list keep whatever a recycled
        // holder last showed; only price, time, status and listeners are refreshed.
        goodsList?.let { list ->
            if (list.size == 1) {
                orderDistributionViewHolder.groupSingle.visible()
                orderDistributionViewHolder.rlvMore.gone()
                orderDistributionViewHolder.tvGoodsName.text = list.firstOrNull()?.goodsName

                val picUrl = list.firstOrNull()?.picUrl ?: ""
                GlideUtils.loadImageSimply(
                    MyApplication.instance,
                    picUrl,
                    orderDistributionViewHolder.ivGoods
                )
                orderDistributionViewHolder.ivGoods.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }

                orderDistributionViewHolder.tvGoodsName.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }

            } else {
                // INVISIBLE rather than GONE leaves the grouped views occupying their layout
                // space.
                orderDistributionViewHolder.groupSingle.invisible()
                orderDistributionViewHolder.rlvMore.visible()
                orderDistributionViewHolder.rlvMore.apply {
                    // A new layout manager and adapter are built on every bind, so a recycled
                    // holder never shows the goods of a previously bound order.
                    layoutManager = LinearLayoutManager(this@OrderDistributionAdapter.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }

                    mAdapter = RecyclerAdapter<GoodsList>()
                    // The lambda captures this row's orderSn, so tapping any nested item opens
                    // this order.
                    mAdapter.addDelegateAdapter(OrderGoodsAdapter {
                        gotoOrderDetail(t.orderSn)
                    })
                    mAdapter.setDataList(t.goodsList)
                    adapter = mAdapter
                }
            }

            orderDistributionViewHolder.tv_number.text =
                context?.getString(R.string.number_s, list.size)
        }

        orderDistributionViewHolder.tvGoodsPrice.text = getMString(R.string.money_s, t.actualPrice)

        // Set outside the goodsList branch, so these listeners are replaced even when goodsList is
        // null.
        orderDistributionViewHolder.tvGoodsName.setOnClickListener {
            gotoOrderDetail(t.orderSn)
        }
        orderDistributionViewHolder.ivGoods.setOnClickListener {
            gotoOrderDetail(t.orderSn)
        }
        orderDistributionViewHolder.tv_order_time.text = dateFormat(t.addTime)
        orderDistributionViewHolder.tv_order_distribution.text = t.orderStatusText
    }

    /**
     * Always sends status 201, matching the only status this adapter claims, and launches from the
     * application instance.
     */
    private fun gotoOrderDetail(orderNo: String) {
        Bundle().apply {
            putString("order", orderNo)
            putInt("order_status", 201)
            MyApplication.instance.jumpToActivity(
                OrderDetailActivity::class.java, this
            )
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class OrderDistributionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val tvGoodsName: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_goods_name)
        val rlvMore: RecyclerView = itemView.findViewById(org.gyfc.student.R.id.rlv_more)
        val groupSingle: Group = itemView.findViewById(org.gyfc.student.R.id.group_single)
        val tvGoodsPrice: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_goods_price)

        val tv_order_time: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_order_time)
        val tv_order_distribution: TextView = itemView.findViewById(R.id.tv_order_distribution)
        val tv_number: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_number)
        val ivGoods: RadiuImageView = itemView.findViewById(org.gyfc.student.R.id.iv_goods)
    }
}
