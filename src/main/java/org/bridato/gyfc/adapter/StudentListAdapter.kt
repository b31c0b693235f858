/*
 * Shows students as selectable rows with a circular avatar, a nickname and a checkbox. It inflates
 * item_student_list and caches those views in StudentListViewHolder, then onBindViewHolder fills
 * them and passes the tapped Student to the listener given at construction.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.util.GlideUtils

class StudentListAdapter(
    val context: Context,
    val listener: OnItemClickListener<Student>
) : IDelegateAdapter<Student>() {

    override fun isTheViewType(position: Int, t: Student) = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_student_list, parent, false)
        return StudentListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, user: Student) {
        val holder = holder as StudentListViewHolder
        GlideUtils.loadImageCircle(context, user.avatarUrl, holder.head)
        holder.name.text = user.nickname
        // The checkbox only mirrors isChecked. This adapter never changes that flag, so the box
        // changes only when the item is bound again with a different value.
        holder.checkBox.isChecked = user.isChecked
        // This replaces the listener on each bind, so a recycled row reports the student it now
        // shows.
        holder.itemView.setOnClickListener { listener.onClick(user) }
    }

    class StudentListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_item_student_list)
        val head: ImageView = itemView.findViewById(R.id.head_item_student_list)
        val name: TextView = itemView.findViewById(R.id.name_item_student_list)
    }
}
