/*
 * Binds the rows of unpaid orders in a delegate-based RecyclerView list. The parent list calls
 * isTheViewType to pick this delegate for a row. It then inflates the row in onCreateViewHolder
 * and fills it from an OrderBean in onBindViewHolder. Goods show either in the single-goods views
 * or in a nested horizontal list that is rebuilt on each bind. Taps on goods open the order detail
 * through gotoOrderDetail, and the pay button hands the bean to the payCallBack given by the
 * owner.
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

class OrderObligationAdapter(private val context: Context?, private val payCallBack: (orderBean: OrderBean) -> Unit) : IDelegateAdapter<OrderBean>(){

    /**
     * One field serves every row and is replaced on each multi-goods bind, so it holds only the
     * nested adapter of the last such row bound.
     */
    private lateinit var mAdapter: RecyclerAdapter<GoodsList>

    override fun isTheViewType(position: Int, t: OrderBean): Boolean {
        // This delegate claims only orders whose status is 101.
        return t.orderStatus == 101
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_order_obligation, parent, false)
        return OrderObligationViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: OrderBean) {
        val holder = holder as OrderObligationViewHolder
        t.goodsList?.let {
            // Exactly one item uses the single-goods views. Zero or several fall to the horizontal
            // list, so an empty list shows an empty strip. A null goodsList skips this block and
            // hides both goods views, and the count keeps whatever an earlier bind set.
            if (it.size == 1){
                holder.groupSingle.visible()
                holder.rlvMore.gone()
                holder.tvGoodsName.text = it.firstOrNull()?.goodsName
                // When the first item or its picUrl is null, an empty string is passed to the
                // image loader.
                GlideUtils.loadImageSimply(MyApplication.instance, it.firstOrNull()?.picUrl ?:"", holder.ivGoods)
                holder.ivGoods.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
                holder.tvGoodsName.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }

            } else {
                // Invisible keeps the group's space in the layout, unlike gone, which the single
                // branch uses for the list.
                holder.groupSingle.invisible()
                holder.rlvMore.visible()
                // A fresh layout manager and adapter are set on every bind, so a recycled holder
                // never shows the goods of the row it held before.
                holder.rlvMore.layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                RecyclerAdapter<GoodsList>().apply {
                    addDelegateAdapter(OrderGoodsAdapter {
                        gotoOrderDetail(t.orderSn)
                    })
                    setDataList(t.goodsList)
                }.also { mAdapter = it }
                holder.rlvMore.adapter = mAdapter
            }
            // For example, three goods pass 3 into the number_s format string.
            holder.tv_number.text = context?.getString(R.string.number_s,it.size)
        } ?: run {
            holder.groupSingle.invisible()
            holder.rlvMore.gone()
        }
        holder.tvGoodsPrice.text = getMString(R.string.money_s,t.actualPrice)
        // The listener is set again on every bind, so the lambda captures the current row's bean
        // and not the one from an earlier bind.
        holder.tvOrderPay.setOnClickListener {
            payCallBack(t)
        }
        holder.tv_order_time.text = t.addTime.dateFormat()
        holder.tv_order_status_obligation.text = t.orderStatusText


    }

    /**
     * 跳转订单详情
     * @param orderNo
     */
    fun gotoOrderDetail(orderNo: String?): Unit {
        // The bundle always carries status 101, and orderNo is stored under "order" even when it
        // is null.
        val bundle = Bundle().apply {
            putString("order", orderNo)
            putInt("order_status", 101)

        }
        // The activity is started from the application instance, so navigation still works when
        // the adapter's context is null.
        MyApplication.instance.jumpToActivity(OrderDetailActivity::class.java,bundle)
    }

    /**
     * Each view is looked up once, when the holder is created. Because the properties are
     * non-null, an id missing from the inflated layout throws at that point and not during bind.
     */
    class OrderObligationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGoodsName: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_goods_name)
        val tvGoodsPrice: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_goods_price)
        val rlvMore: RecyclerView = itemView.findViewById(org.gyfc.student.R.id.rlv_more)
        val groupSingle: Group = itemView.findViewById(org.gyfc.student.R.id.group_single)
        val tv_order_status_obligation: TextView = itemView.findViewById(R.id.tv_order_status_obligation)
        val tv_order_time: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_order_time)
        val tvOrderPay: TextView = itemView.findViewById(R.id.tv_order_pay)
        val tv_number: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_number)
        val ivGoods: RadiuImageView = itemView.findViewById(org.gyfc.student.R.id.iv_goods)
    }
}
