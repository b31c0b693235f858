/*
 * Turns each Product into a row showing a checkbox, a price, an image, a specification line, a
 * name and an add/subtract quantity control, inflated from item_mall_car. Changes the user makes
 * go back out through two callbacks keyed by the row's adapter position: callBack gets the new
 * checked state and numberCallBack gets the new quantity.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.AddSubtractView
import org.bridato.gyfc.widget.RadiuImageView

/**
 * callBack is called as (position, isChecked) and numberCallBack as (position, newNumber); the
 * adapter never changes the Product itself, so the owner must update it for a later bind to show
 * the change.
 */
class MallCarAdapter(private val context: Context,
                     private val callBack: (Int, Boolean) -> Unit,
                     private val numberCallBack: (Int, Int) -> Unit) : IDelegateAdapter<Product>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_mall_car, parent, false)
        return MallCarViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Product) {

        holder as MallCarViewHolder
        // The old listener is dropped first, so setting the bound state reports nothing for the
        // item the holder showed before.
        holder.cbChoice.setOnCheckedChangeListener(null)
        holder.cbChoice.isChecked = t.checked
        holder.tvGoodsPrice.text = context.getString(R.string.goods_price, t.price)
        // The listener is set again on every bind, so a reused holder reports for its current item
        // only.
        holder.cbChoice.setOnCheckedChangeListener { _, isChecked ->
            callBack(position, isChecked)
        }
        GlideUtils.loadImageSimply(context, t.picUrl, holder.ivGoods)
        // Each specification is followed by one space, so ["Red", "L"] becomes "Red L " with a
        // trailing space, and a null list gives an empty line.
        val buffer = StringBuffer()
        t.specifications?.forEach {
            buffer.append("$it ")
        }
        holder.tvGoodsMsg.text = buffer.toString()
        holder.tvGoodsName.text = t.goodsName
        holder.asv.setGoodsNumber(t.number)
        // The position is captured when the row is bound, so both callbacks report the index the
        // row had at its last bind.
        holder.asv.setOnNumberListener {
            numberCallBack(position, it)
        }
    }

    override fun isTheViewType(position: Int, t: Product): Boolean {
        return false
    }

    class MallCarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGoodsName = itemView.findViewById<TextView>(org.gyfc.student.R.id.tv_goods_name)
        val ivGoods = itemView.findViewById<RadiuImageView>(org.gyfc.student.R.id.iv_goods)
        val cbChoice = itemView.findViewById<CheckBox>(R.id.cb_choice)
        val tvGoodsMsg =itemView.findViewById<TextView>(R.id.tv_goods_msg)
        val tvGoodsPrice =itemView.findViewById<TextView>(R.id.tv_goods_price2)
        val asv = itemView.findViewById<AddSubtractView>(R.id.asv)
    }
}
