/*
 * Delegate that shows each Data item's title as a selectable cell. It follows the same flow as the
 * exercise delegate: inflate the shared row layout, bind the text and colours from isSelected, and
 * pass clicks straight to the listener. Selection state lives in the Data objects, so the caller
 * must flip isSelected and rebind the row for the colours to change.
 */
package org.bridato.gyfc.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Data

class MakeScheduleSongAdapter(val listener: OnItemClickListener<Data>) :
    IDelegateAdapter<Data>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MakeScheduleSongViewHolder(
            mInflater.inflate(
                R.layout.item_make_schedule_skill,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Data) {
        val newHolder = holder as MakeScheduleSongViewHolder
        newHolder.tvItem.text = t.title
        newHolder.tvItem.setBackgroundColor(Color.parseColor(if (t.isSelected) "#DEC563" else "#FFFFFF"))
        // The text colour is the inverse of the background, so the label stays readable in both
        // states.
        newHolder.tvItem.setTextColor(Color.parseColor(if (t.isSelected) "#FFFFFF" else "#DEC563"))
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    override fun isTheViewType(position: Int, t: Data): Boolean {
        return false
    }

    class MakeScheduleSongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_make_schedule_skill)
    }
}
