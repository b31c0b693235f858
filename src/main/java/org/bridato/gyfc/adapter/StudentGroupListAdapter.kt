/*
 * Lists groups as rows that show the group name, its member count and a line of member nicknames.
 * onBindViewHolder builds both texts from Group.userList and wires two listeners that each receive
 * the group: one for the whole row and one for the make-schedule view.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Group

class StudentGroupListAdapter(
    val listener: OnItemClickListener<Group>,
    val courseTemplateListener: OnItemClickListener<Group>
) : IDelegateAdapter<Group>() {

    override fun isTheViewType(position: Int, t: Group): Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_student_group_list, parent, false)
        return StudentGroupListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, group: Group) {
        val holder = holder as StudentGroupListViewHolder
        // The count goes in full-width parentheses, so a group named A with three users shows
        // A（3）.
        holder.groupName.text = group.name + "（${group.userList.size}）"
        // This is cleared first because holders are recycled; without it, a group with no users
        // would keep the previous group's names.
        holder.groupStudents.text = ""
        if (group.userList.size > 0) {
            var students = ""
            group.userList.forEach {
                // Each nickname is followed by the full-width comma, so users X and Y build "X，Y，"
                // before the last character is cut.
                students += it.nickname + "，"
            }
            // drop the trailing separator
            holder.groupStudents.text = students.substring(0, students.length - 1)
        }
        holder.itemView.setOnClickListener { listener.onClick(group) }
        // Only the make-schedule view reports to courseTemplateListener; taps elsewhere on the row
        // go to listener.
        holder.makeSchedule.setOnClickListener { courseTemplateListener.onClick(group) }
    }

    class StudentGroupListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val makeSchedule: TextView = itemView.findViewById(R.id.item_make_schedule)
        val groupName: TextView = itemView.findViewById(R.id.item_group_name)
        val groupStudents: TextView = itemView.findViewById(R.id.item_group_students)
    }
}
