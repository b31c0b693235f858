/*
 * Delegate that renders Data items as single selectable text cells. Binding fills in the title,
 * colours the cell according to isSelected, and sends every click to the listener along with the
 * bound item. The adapter never changes isSelected itself, so whoever handles the click must
 * update the flag and rebind the row before the new colours appear.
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

class MakeScheduleExerciseAdapter(val listener: OnItemClickListener<Data>) :
    IDelegateAdapter<Data>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MakeScheduleExerciseViewHolder(
            mInflater.inflate(
                R.layout.item_make_schedule_skill,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Data) {
        val newHolder = holder as MakeScheduleExerciseViewHolder
        newHolder.tvItem.text = t.title
        // Selected and unselected cells swap the same two colours between background and text, so
        // one state is the inverse of the other.
        newHolder.tvItem.setBackgroundColor(Color.parseColor(if (t.isSelected) "#DEC563" else "#FFFFFF"))
        newHolder.tvItem.setTextColor(Color.parseColor(if (t.isSelected) "#FFFFFF" else "#DEC563"))
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    override fun isTheViewType(position: Int, t: Data): Boolean {
        return false
    }

    class MakeScheduleExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_make_schedule_skill)
    }
}
