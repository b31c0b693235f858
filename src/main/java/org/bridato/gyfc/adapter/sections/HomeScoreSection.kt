/*
 * Supplies a text-only block of a sectioned RecyclerView: a header with a title, a type label and
 * a "more" link, then one row per TeachCategoryCourse showing only its title on a rounded white
 * background. The library gets holders from the two get…ViewHolder methods and passes them back to
 * the bind methods, which cast them to the matching inner holder classes. Header and row taps all
 * go to the one OnAllClickListener kept by setAllClickListener.
 */
package org.bridato.gyfc.adapter.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnAllClickListener
import org.bridato.gyfc.bean.SectionHeader
import org.bridato.gyfc.bean.TeachCategoryCourse

/**
 * 功能：首页计分陪便列表
 */
class HomeScoreSection(private val header: SectionHeader, private val itemData: ArrayList<TeachCategoryCourse>, sectionParameters: SectionParameters) : Section(sectionParameters) {
    /**
     * The row count is read from itemData on each call, so it follows any change to the list
     * passed in.
     */
    override fun getContentItemsTotal() = itemData.size
    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder? {
        return view?.let { ItemHeaderHolder(it) }
    }
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as ItemHeaderHolder
        headerHolder.headName.text = header.title
        headerHolder.headType.text = header.type
        //更多的点击方法设置
        headerHolder.headAll.setOnClickListener {
            // With no listener set, this tap does nothing.
            onAllClickListener?.run { onAllClick() }
        }
    }
    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder? {
        return view?.let { ItemImageHolder(it) }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder: ItemImageHolder = holder as ItemImageHolder
        val course = itemData[position]
        // Set on every bind, so each bound title carries this drawable whatever its layout sets.
        itemHolder.itemTitle.setBackgroundResource(R.drawable.shape_bg_white_radius_14)
        itemHolder.itemTitle.text = course.title
        holder.itemView.setOnClickListener {
            // This tap uses !!, so setAllClickListener must be called before any row is tapped;
            // recommendComplexity is passed on although this row does not show it.
            onAllClickListener!!.onContentItemClick(course.id.toString(), course.recommendComplexity)
        }
    }

    /**
     * Shared by the header link and all rows, and null until setAllClickListener runs.
     */
    private var onAllClickListener: OnAllClickListener? = null
    fun setAllClickListener(listener: OnAllClickListener) {
        onAllClickListener = listener
    }

    inner class ItemImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemTitle: TextView

        init {
            itemTitle = itemView.findViewById(R.id.tv_title_accompany)
        }
    }

    inner class ItemHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headName: TextView
        var headType: TextView
        var headAll: TextView

        init {
            headName = itemView.findViewById(R.id.item_header_name)
            // This header looks up item_header_type, so its layout must carry that id, not the
            // tv_header_type the other two home sections use.
            headType = itemView.findViewById(R.id.item_header_type)
            headAll = itemView.findViewById(R.id.item_header_all)
        }
    }




}
