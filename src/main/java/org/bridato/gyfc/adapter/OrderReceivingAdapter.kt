/*
 * Shows orders whose orderStatus is 301 as list rows for a delegate-based RecyclerAdapter.
 * onCreateViewHolder inflates the row and caches its views in OrderReceivingViewHolder.
 * onBindViewHolder picks either a single-goods image and name or a nested horizontal list built
 * with OrderGoodsAdapter, then fills in the price, time and status text. Taps on goods open
 * OrderDetailActivity through gotoOrderDetail, while the buy-again button passes the whole
 * OrderBean to callBack.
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
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.ext.dateFormat
import org.bridato.gyfc.mvvm.view.activity.OrderDetailActivity
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.RadiuImageView

class OrderReceivingAdapter(
    private val context: Context?,
    private val callBack: ((bean: OrderBean) -> Unit)
) : IDelegateAdapter<OrderBean>() {
    /**
     * Holds the nested adapter from the latest multi-goods bind; each such bind replaces it with a
     * new RecyclerAdapter, so it is not tied to any one row.
     */
    private lateinit var mAdapter: RecyclerAdapter<GoodsList>;
    /**
     * This delegate accepts a row only when orderStatus equals 301.
     */
    override fun isTheViewType(position: Int, t: OrderBean): Boolean {
        return t.orderStatus == 301;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_order_reciveing, parent, false)
        return OrderReceivingViewHolder(view);
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: OrderBean) {
        val orderHolder = (holder as OrderReceivingViewHolder);
        // When goodsList is null, the goods area and item count keep whatever an earlier bind of
        // this recycled holder left there.
        t.goodsList?.let {
            // Only exactly one item uses the single image-and-name group; zero items or two or
            // more go to the horizontal list, so an empty list shows an empty strip and a count of
            // 0.
            if (it.size == 1) {
                orderHolder.groupSingle.visible()
                orderHolder.rlvMore.gone();
                orderHolder.tvGoodsName.text = it.firstOrNull()?.goodsName
                GlideUtils.loadImageSimply(MyApplication.instance, it.firstOrNull()?.picUrl ?: "", orderHolder.ivGoods)
                orderHolder.ivGoods.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
                orderHolder.tvGoodsName.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
            } else {
                orderHolder.groupSingle.invisible();
                orderHolder.rlvMore.visible()
                // A new horizontal layout manager and adapter are attached on every bind, and
                // every goods tap inside the nested list opens this same order's detail.
                orderHolder.rlvMore.layoutManager = LinearLayoutManager(this.context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                mAdapter = RecyclerAdapter();
                mAdapter.addDelegateAdapter(OrderGoodsAdapter {
                    gotoOrderDetail(t.orderSn)
                })
                mAdapter.setDataList(t.goodsList);
                orderHolder.rlvMore.adapter = mAdapter;
            }
            // The count is the goodsList size, so three items put 3 into number_s; with a null
            // context the text is cleared.
            orderHolder.tv_number.text = context?.getString(R.string.number_s, it.size)
        }
        orderHolder.tvGoodsPrice.text = getMString(R.string.money_s, t.actualPrice)
        orderHolder.tvGoodsName.setOnClickListener {
            gotoOrderDetail(t.orderSn)
        }
        orderHolder.ivGoods.setOnClickListener {
            gotoOrderDetail(t.orderSn)
        }
        orderHolder.tv_order_time.text = t.payTime.dateFormat();
        orderHolder.tv_order_distribution.text = t.orderStatusText
        // Buy again hands the bound OrderBean to the constructor callback instead of opening the
        // detail page.
        orderHolder.tv_buy_again.setOnClickListener {
            callBack.invoke(t);
        }
    }


    class OrderReceivingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGoodsName = itemView.findViewById<TextView>(R.id.tv_goods_name)
        val rlvMore = itemView.findViewById<RecyclerView>(R.id.rlv_more)
        val groupSingle = itemView.findViewById<Group>(R.id.group_single)
        val tvGoodsPrice = itemView.findViewById<TextView>(R.id.tv_goods_price)
        val tv_number = itemView.findViewById<TextView>(R.id.tv_number)
        val tv_order_time = itemView.findViewById<TextView>(R.id.tv_order_time)
        val tv_order_distribution = itemView.findViewById<TextView>(R.id.tv_order_distribution)
        val tv_buy_again = itemView.findViewById<TextView>(R.id.tv_buy_again)
        val ivGoods = itemView.findViewById<RadiuImageView>(R.id.iv_goods)
    }

    /**
     * Starts OrderDetailActivity from the application context with the order number, which may be
     * null, and order_status set to 301, the same status this delegate accepts.
     */
    fun gotoOrderDetail(orderNo: String?) {
        val bundle = Bundle();
        bundle.putString("order", orderNo)
        bundle.putInt("order_status", 301)
        jumpToActivity(MyApplication.instance, OrderDetailActivity::class.java, bundle)
    }
}
