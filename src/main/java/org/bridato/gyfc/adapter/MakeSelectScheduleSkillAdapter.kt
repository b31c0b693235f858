/*
 * Delegate that shows Beat items as cells with a label, a marker that appears only when the item
 * is selected, and a separator line that is hidden on a fixed pattern of positions. Clicks reach
 * the listener only for items whose isClickable is true.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Beat

class MakeSelectScheduleSkillAdapter(val listener: OnItemClickListener<Beat>) :
    IDelegateAdapter<Beat>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MakeSelectScheduleSkillViewHolder(
            mInflater.inflate(
                R.layout.item_select_make_schedule_skill,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Beat) {
        val newHolder = holder as MakeSelectScheduleSkillViewHolder
        // isClickable is read when the click happens rather than at bind time, so changing the
        // flag takes effect without a rebind.
        holder.itemView.setOnClickListener {
            if (t.isClickable) {  // 是否能点击
                listener.onClick(t)
            }
        }
        newHolder.tvItem.text = t.beat
        newHolder.viewItem.visibility =
            if (t.isSelected)
                View.VISIBLE
            else
                View.GONE
        // The line is hidden at positions 0 and 1 and at every position that leaves remainder 1
        // when divided by 5. For example, position 5 shows it, positions 6 and 11 hide it, and
        // position 7 shows it.
        if (position != 0 && position != 1) {
            newHolder.viewLine.visibility = if (position % 5 == 1) View.GONE else View.VISIBLE
        } else {
            newHolder.viewLine.visibility = View.GONE
        }

    }

    override fun isTheViewType(position: Int, t: Beat): Boolean {
        return false
    }

    class MakeSelectScheduleSkillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_select_make_schedule_skill)
        val viewItem: View = itemView.findViewById(R.id.view_item_select_make_schedule_skill)
        val viewLine: View = itemView.findViewById(R.id.view_line_item_select_make_schedule_skill)
    }
}
