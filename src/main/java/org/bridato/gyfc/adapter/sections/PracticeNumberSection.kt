/*
 * Binds a headed list of CourseEvent rows for a sectioned RecyclerView, where each row shows a
 * name, its practiceNum and add and reduce buttons. Button taps are handed to an OnNumberListener.
 * The section never changes practiceNum itself, so a new count appears only after the row is bound
 * again from the list.
 */
package org.bridato.gyfc.adapter.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CourseEvent

class PracticeNumberSection(private val header: String,
                            private val itemData: ArrayList<CourseEvent>,
                            sectionParameters: SectionParameters
) : Section(sectionParameters) {
    override fun getContentItemsTotal(): Int {
        return itemData.size // number of items of this section
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else ItemHeaderHolder(view)
    }

    /**
     * The header shows only the string passed to the constructor.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as ItemHeaderHolder
        headerHolder.headName.text = header
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else ItemContentHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val contentHolder = holder as ItemContentHolder

        val ce = itemData[position]

        contentHolder.title.text = ce.name
        // The string template makes the number show as text, because passing an Int to setText
        // would treat it as a resource id.
        contentHolder.number.text = "${ce.practiceNum}"

        // Taps are ignored while no listener is set. The listener receives the CourseEvent object
        // stored in itemData at this position, so changes it makes to that object show at the next
        // bind.
        contentHolder.add.setOnClickListener {
            listener?.add(ce)
        }

        contentHolder.reduce.setOnClickListener {
            listener?.reduce(ce)
        }
    }

    inner class ItemHeaderHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headName: TextView = itemView.findViewById(R.id.tv_number_dialog)

    }

    inner class ItemContentHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var add: TextView = itemView.findViewById(R.id.add)
        var number: TextView = itemView.findViewById(R.id.number)
        var reduce: TextView = itemView.findViewById(R.id.reduce)

    }

    private var listener: OnNumberListener? = null

    fun setAllClickListener(l: OnNumberListener) {
        listener = l
    }

    /**
     * Callback for the two buttons of a row, each called with that row's CourseEvent.
     */
    interface OnNumberListener {
        fun add(ce: CourseEvent)
        fun reduce(ce: CourseEvent)


    }

}
