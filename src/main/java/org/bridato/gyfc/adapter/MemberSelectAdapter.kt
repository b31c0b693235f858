/*
 * Shows each MemberConfig's desc as a label whose background marks whether that item is checked,
 * and hands the tapped item to the listener.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.MemberConfig

class MemberSelectAdapter(val listener: OnItemClickListener<MemberConfig>) : IDelegateAdapter<MemberConfig>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = mInflater.inflate(R.layout.item_member_select, parent, false)
        return MemberSelectViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: MemberConfig) {
        holder as MemberSelectViewHolder
        holder.tvMemberName.text = t.desc
        // The background only reflects the checked flag at bind time; the click below does not
        // change it, so the owner has to update checked and rebind.
        if (t.checked) {
            holder.tvMemberName.setBackgroundResource(R.drawable.shape_bg_yellow_gradient_radius_20)
        } else {
            holder.tvMemberName.setBackgroundResource(R.drawable.shape_bg_yellow_stroke_20)
        }
        // The listener receives the item object, not its position.
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    override fun isTheViewType(position: Int, t: MemberConfig): Boolean {
        return false
    }

    class MemberSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMemberName = itemView.findViewById<TextView>(R.id.tv_member_name)
    }
}
