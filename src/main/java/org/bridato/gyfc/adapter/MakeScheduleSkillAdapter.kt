/*
 * Delegate that renders TeachCategoryContentX items as selectable text cells showing contentName,
 * using the same row layout as the other schedule delegates. Each bind sets the colours from
 * isSelected and installs a click listener that hands the bound item to the listener. The flag is
 * only read here, so a change shows up after the caller updates it and rebinds the row.
 */
package org.bridato.gyfc.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.TeachCategoryContentX

class MakeScheduleSkillAdapter(val listener: OnItemClickListener<TeachCategoryContentX>) :
    IDelegateAdapter<TeachCategoryContentX>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MakeScheduleSkillViewHolder(
            mInflater.inflate(
                R.layout.item_make_schedule_skill,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: TeachCategoryContentX) {
        val newHolder = holder as MakeScheduleSkillViewHolder
        newHolder.tvItem.text = t.contentName
        newHolder.tvItem.setBackgroundColor(Color.parseColor(if (t.isSelected) "#DEC563" else "#FFFFFF"))
        newHolder.tvItem.setTextColor(Color.parseColor(if (t.isSelected) "#FFFFFF" else "#DEC563"))
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item, so a recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    override fun isTheViewType(position: Int, t: TeachCategoryContentX): Boolean {
        return false
    }

    class MakeScheduleSkillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_make_schedule_skill)
    }
}
