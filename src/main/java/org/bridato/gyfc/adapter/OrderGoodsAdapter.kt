/*
 * Binds one goods image per item in the nested horizontal list of multi-goods order cards, loading
 * picUrl through GlideUtils. Every image tap calls the no-argument callBack, so the item itself is
 * never passed back, and the owner's lambda decides where to navigate.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GoodsList
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.RadiuImageView

class OrderGoodsAdapter(private val callBack: ()->Unit) : IDelegateAdapter<GoodsList>() {
    /**
     * Reports no match for any position or item, whatever its fields hold.
     */
    override fun isTheViewType(position: Int, t: GoodsList): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = mInflater.inflate(R.layout.item_order_goods, parent, false)
        return OrderGoodsViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: GoodsList) {
        holder as OrderGoodsViewHolder
        GlideUtils.loadImageSimply(MyApplication.instance,t.picUrl,holder.ivGoods)
        holder.ivGoods.setOnClickListener {
            callBack()
        }
    }

    class OrderGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGoods = itemView.findViewById<RadiuImageView>(org.gyfc.student.R.id.iv_goods)
    }

}
