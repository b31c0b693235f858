/*
 * Binds Product items into item_pay_commodity rows for filling in an order: image, name, price,
 * specification text, brief and quantity. A mode flag set through setFrom chooses which Product
 * fields supply the image, name and quantity. The flag has to be set before rows are bound for
 * them to use it.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.util.GlideUtils

class FillOrderAdapter(val context: Context) : IDelegateAdapter<Product>() {

    /**
     * 1 selects url, name and buyNumber; any other value, including the default 0, selects picUrl,
     * goodsName and number.
     */
    private var mFromType = 0

    /**
     * Only stores the mode; rows already bound keep the fields they were bound with.
     */
    fun setFrom(from:Int){
        mFromType = from
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = FillOrderViewHolder(mInflater.inflate(R.layout.item_pay_commodity, parent, false))
    override fun isTheViewType(position: Int, data: Product): Boolean = false
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Product) {
        val fillOrderViewHolder = holder as FillOrderViewHolder
        GlideUtils.loadImageSimply(context,if (mFromType == 1) t.url else t.picUrl,fillOrderViewHolder.ivGoods)
        fillOrderViewHolder.tvGoodsName.text = if (mFromType == 1) t.name else t.goodsName
        fillOrderViewHolder.tvGoodsPrice.text = context.getString(R.string.goods_price,t.price)

        // Each specification is followed by a space, e.g. ["Red", "XL"] becomes "Red XL " with a
        // trailing space; a null list leaves the text empty.
        val goodsVersion = StringBuffer()
        t.specifications?.forEach {attr ->
            goodsVersion.append("$attr ")
        }
        // Both branches set visibility because a recycled holder may come from a row that was in
        // the other state.
        if (t.brief.isEmpty()){
            gone(fillOrderViewHolder.tvGoodsMsg)
        }else{
            visible(fillOrderViewHolder.tvGoodsMsg)
            fillOrderViewHolder.tvGoodsMsg.text = t.brief
        }
        fillOrderViewHolder.tvGoodsVersion.text = context.getString(R.string.goods_version,goodsVersion.toString())
        // The chosen quantity is turned into a string first, so the format resource receives text
        // and not a number.
        fillOrderViewHolder.tvNumber.text = context.getString(R.string.product_number_s,if (mFromType == 1) t.buyNumber.toString() else t.number.toString())

    }

    class FillOrderViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        val ivGoods = itemView.findViewById<ImageView>(R.id.iv_goods)
        val tvGoodsName = itemView.findViewById<TextView>(R.id.tv_goods_name)
        val tvGoodsMsg = itemView.findViewById<TextView>(R.id.tv_goods_msg)
        val tvGoodsVersion = itemView.findViewById<TextView>(R.id.tv_goods_version)
        val tvGoodsPrice = itemView.findViewById<TextView>(R.id.tv_goods_price)
        val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)
    }

}
