/*
 * Renders order cards for orders whose status code is 402, as one delegate of a RecyclerAdapter
 * list. Binding shows either a single-goods layout (name and image) or a horizontal nested list
 * built from OrderGoodsAdapter, then fills in the price, count, payment date and status. Taps on
 * goods open OrderDetailActivity through gotoOrderDetail. The buy-again button passes the whole
 * OrderBean to the callBack given at construction.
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

class OrderDoneAdapter(private val context: Context?, private val callBack:  (OrderBean) -> Unit) :
    IDelegateAdapter<OrderBean>() {

    /**
     * Holds only the nested adapter from the most recent multi-goods bind, because each such bind
     * overwrites it; each row's RecyclerView keeps its own reference through its adapter property.
     */
    private lateinit var mAdapter: RecyclerAdapter<GoodsList>

    override fun isTheViewType(position: Int, t: OrderBean): Boolean {
        return t.orderStatus == 402
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = mInflater.inflate(R.layout.item_order_done, parent, false)
        return OrderDoneViewHolder(rootView)
    }

    /**
     * When goodsList is null the goods views are left untouched, and only the date, status and
     * buy-again views are set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: OrderBean) {
        holder as OrderDoneViewHolder
        val goodsLists=t.goodsList
        if (goodsLists!=null){
            // Exactly one item uses the single layout; any other size, including an empty list,
            // goes to the nested list, so 3 items give three images in one horizontal row.
            if (goodsLists.size == 1) {
                holder.groupSingle.visible()
                holder.rlvMore.gone()
                holder.tvGoodsName.text =goodsLists?.getOrNull(0)?.goodsName
                GlideUtils.loadImageSimply(
                    MyApplication.instance,
                    goodsLists?.firstOrNull()?.picUrl?:"",
                    holder.ivGoods
                )
                holder.ivGoods.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
                holder.tvGoodsName.setOnClickListener {
                    gotoOrderDetail(t.orderSn)
                }
            } else {
                holder.groupSingle.invisible()
                holder.rlvMore.visible()
                holder.rlvMore.layoutManager= LinearLayoutManager(context)?.apply {
                    this.orientation=LinearLayoutManager.HORIZONTAL
                }
                // A new adapter is built on every bind, and its OrderGoodsAdapter callback
                // captures this row's order number, so tapping any image opens this order.
                mAdapter = RecyclerAdapter()
                mAdapter?.addDelegateAdapter(
                    OrderGoodsAdapter{
                        gotoOrderDetail(t.orderSn)
                    }
                )
                mAdapter?.setDataList(t.goodsList)
                holder.rlvMore.adapter=mAdapter
            }

            holder.tvGoodsPrice.text = getMString(R.string.money_s,t.actualPrice)
            // These are set in both branches; in the single-goods case they replace the matching
            // listeners above, since a view holds only one click listener.
            holder.tvGoodsName.setOnClickListener {
                gotoOrderDetail(t.orderSn)
            }
            holder.ivGoods.setOnClickListener {
                gotoOrderDetail(t.orderSn)
            }
            // Counts list entries, not quantities: a list of 2 goods formats number_s with 2.
            holder.tv_number.text = context?.getString(R.string.number_s, goodsLists.size)
        }


        holder.tv_order_done.text= dateFormat(t.payTime)
        holder.tv_order_status.text= t.orderStatusText
        holder.tv_buy_again.setOnClickListener {
            callBack(t)

        }
    }
    /**
     * Always sends status 402 along with the order number under the key "order"; a null orderNo is
     * stored as null, and the launch uses the application instance rather than the row's context.
     */
    fun gotoOrderDetail(orderNo:String?){
        val bundle = Bundle()
        bundle.putString("order", orderNo)
        bundle.putInt("order_status", 402)
        MyApplication.instance.jumpToActivity(OrderDetailActivity::class.java, bundle)

    }
    class OrderDoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGoodsName = itemView.findViewById<TextView>(org.gyfc.student.R.id.tv_goods_name)
        val tvGoodsPrice = itemView.findViewById<TextView>(org.gyfc.student.R.id.tv_goods_price)
        val rlvMore = itemView.findViewById<RecyclerView>(org.gyfc.student.R.id.rlv_more)
        val groupSingle = itemView.findViewById<Group>(org.gyfc.student.R.id.group_single)
        val tv_order_done = itemView.findViewById<TextView>(R.id.tv_order_done)
        val tv_order_status = itemView.findViewById<TextView>(R.id.tv_order_status)
        val tv_number = itemView.findViewById<TextView>(org.gyfc.student.R.id.tv_number)
        val tv_buy_again = itemView.findViewById<TextView>(R.id.tv_buy_again)
        val ivGoods = itemView.findViewById<RadiuImageView>(org.gyfc.student.R.id.iv_goods)

    }


}
