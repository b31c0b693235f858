/*
 * Shows each Attributes item as an attribute and value pair in an item_paramters row, using a view
 * holder that caches both text views.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Attributes

class GoodsDetailAdapter : IDelegateAdapter<Attributes>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = GoodsDetailViewHolder(mInflater.inflate(R.layout.item_paramters,parent,false))

    /**
     * Returns false for every position and item.
     */
    override fun isTheViewType(position: Int, t: Attributes): Boolean = false
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: Attributes) {
        // The cast relies on the holder coming from onCreateViewHolder in this adapter.
        val holderData = holder as GoodsDetailViewHolder

        holderData.tvAttribute.text = data.attribute
        holderData.tvValue.text = data.value
    }

    class GoodsDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAttribute = itemView.findViewById<TextView>(R.id.tv_attribute)
        val tvValue = itemView.findViewById<TextView>(R.id.tv_value)
    }
}
