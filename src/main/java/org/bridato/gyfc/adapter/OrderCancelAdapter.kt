/*
 * Renders order rows whose orderStatus is 102 as one delegate of a delegating RecyclerView
 * adapter, showing either a single-goods layout or a horizontal nested list of goods.
 * onBindViewHolder fills price, count, status text and formatted time, and routes goods taps to
 * gotoOrderDetail, which opens the detail screen for that order. The buy-again button instead
 * passes the whole bean to the constructor's callBack. The mAdapter field is replaced on every
 * multi-goods bind, so it holds only the most recent row's nested adapter.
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
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.invisible
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.ext.dateFormat
import org.bridato.gyfc.mvvm.view.activity.OrderDetailActivity
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.RadiuImageView

class OrderCancelAdapter(private val context: Context?, private val callBack:(orderBean: OrderBean) -> Unit) :
    IDelegateAdapter<OrderBean>() {
    override fun isTheViewType(position: Int, t: OrderBean): Boolean {
        // Only beans with status 102 are claimed here; any other status must be matched by another
        // delegate.
        return t.orderStatus == 102
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderCancelViewHolder(
            mInflater.inflate(
                R.layout.item_order_cancel,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: OrderBean) {
        val cancelHolder = holder as OrderCancelViewHolder
        // When goodsList is null the whole goods block is skipped, so a recycled holder keeps its
        // previous goods views and count text.
        t.goodsList?.apply {
            // Exactly one item selects the single layout; an empty list takes the else branch and
            // shows an empty nested list with a count of 0.
            if (this.size == 1) {
                visible(cancelHolder.groupSingle)
                gone(cancelHolder.rlvMore)
                cancelHolder.tvGoodsName.text = this.firstOrNull()?.goodsName
                GlideUtils.loadImageSimply(MyApplication.instance, this.firstOrNull()?.picUrl?: "", cancelHolder.ivGoods)

                cancelHolder.ivGoods.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
                cancelHolder.tvGoodsName.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
            } else {
                invisible(cancelHolder.groupSingle)
                visible(cancelHolder.rlvMore)
                // A new horizontal layout manager is made on each bind, as the holder may be
                // reused for another order.
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                cancelHolder.rlvMore.layoutManager = linearLayoutManager

                // The nested adapter has one OrderGoodsAdapter delegate whose tap callback opens
                // this row's order, so each bind must build it anew to capture the current bean.
                mAdapter = RecyclerAdapter<GoodsList>().apply {
                    addDelegateAdapter(OrderGoodsAdapter() {

                        gotoOrderDetail(t.orderSn)

                    })
                    setDataList(t.goodsList)
                }
                cancelHolder.rlvMore.adapter = mAdapter
                cancelHolder.rlvMore.setOnClickListener {
                    gotoOrderDetail(t.orderSn)

                }
            }
            // With a null context the count text is set to null.
            cancelHolder.tv_number.text = context?.getString(R.string.number_s, this.size)
        }
        cancelHolder.tvGoodsPrice.text = getMString(R.string.money_s, t.actualPrice)
        // These listeners are set after the goods block, so goods taps open the detail even when
        // goodsList is null or has several items.
        cancelHolder.tvGoodsName.setOnClickListener {
            gotoOrderDetail(t.orderSn)

        }
        cancelHolder.ivGoods.setOnClickListener {
            gotoOrderDetail(t.orderSn)

        }
        cancelHolder.tv_order_status.text = t.orderStatusText
        cancelHolder.tv_order_time.text = dateFormat(t.addTime)
        cancelHolder.tv_buy_again.setOnClickListener {
            callBack(t)
        }
    }

    private lateinit var mAdapter: RecyclerAdapter<GoodsList>

    /**
     * orderNo may be null and is stored under "order"; the status is always 102, matching
     * isTheViewType, and the launch goes through the application instance rather than the
     * adapter's context.
     */
    private fun gotoOrderDetail(orderNo: String?) {
        val bundle = Bundle()
        bundle.putString("order", orderNo)
        bundle.putInt("order_status", 102)
        MyApplication.instance.jumpToActivity(
            OrderDetailActivity::class.java,
            bundle
        )
    }

    /**
     * Looks up each child view once per inflated row so later binds reuse the references.
     */
    class OrderCancelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvGoodsName = itemView.findViewById<TextView>(R.id.tv_goods_name)
        val rlvMore = itemView.findViewById<RecyclerView>(R.id.rlv_more)
        val groupSingle = itemView.findViewById<Group>(R.id.group_single)
        val tvGoodsPrice = itemView.findViewById<TextView>(R.id.tv_goods_price)
        val tv_order_status = itemView.findViewById<TextView>(R.id.tv_order_status)
        val tv_order_time = itemView.findViewById<TextView>(R.id.tv_order_time)
        val tv_number = itemView.findViewById<TextView>(R.id.tv_number)
        val tv_buy_again = itemView.findViewById<TextView>(R.id.tv_buy_again)
        val ivGoods = itemView.findViewById<RadiuImageView>(R.id.iv_goods)

    }

}
