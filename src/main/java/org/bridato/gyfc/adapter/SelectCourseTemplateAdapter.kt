/*
 * Binds course templates into RecyclerView rows that each show a checkbox and a name.
 * onCreateViewHolder inflates the row and its holder caches both views, then onBindViewHolder
 * fills them from a DataCourseTemplate and reports taps on the row to the listener passed in.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.DataCourseTemplate

class SelectCourseTemplateAdapter(val listener: OnItemClickListener<DataCourseTemplate>) : IDelegateAdapter<DataCourseTemplate>() {

    override fun isTheViewType(position: Int, t: DataCourseTemplate) = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_select_course_template, parent, false)
        return SelectCourseTemplateViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: DataCourseTemplate) {
        // The cast holds only for holders built by onCreateViewHolder here; a holder of any other
        // type would throw ClassCastException.
        val holder = holder as SelectCourseTemplateViewHolder
        holder.cb.isChecked = t.isChecked
        holder.name.text = t.name
        // This is set on every bind and replaces the previous listener, so a recycled row reports
        // the template it now shows.
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    class SelectCourseTemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cb: CheckBox = itemView.findViewById(R.id.cb_item_course_list)
        val name: TextView = itemView.findViewById(R.id.name_item_course_list)
    }
}
