/*
 * Supplies one block of a sectioned RecyclerView: a header with a title, a type label and a "more"
 * link, then one row per TeachCategoryCourse in itemData. The adapter library takes holders from
 * the two get…ViewHolder methods and hands them back to the bind methods, which cast them to the
 * matching inner holder classes. Each row shows a rounded cover, the title and up to five level
 * markers. Header and row taps all go to the single OnAllClickListener stored by
 * setAllClickListener.
 */
package org.bridato.gyfc.adapter.sections

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnAllClickListener
import org.bridato.gyfc.bean.SectionHeader
import org.bridato.gyfc.bean.TeachCategoryCourse
import org.bridato.gyfc.util.GlideUtils

/**
 * 功能：首页锻炼功法列表
 */
class HomeExerciseSection(private val header: SectionHeader, private val itemData: ArrayList<TeachCategoryCourse>, sectionParameters: SectionParameters) : Section(sectionParameters) {
    /**
     * The row count is read from itemData on each call, so it follows any change to the list
     * passed in.
     */
    override fun getContentItemsTotal() = itemData.size
    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder? {
        // A null view gives a null holder; otherwise this holder is the one onBindHeaderViewHolder
        // casts back.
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
        // only the third corner radius is given, the rest keep their defaults
        GlideUtils.loadImageRound(MyApplication.instance,course.coverImg,itemHolder.itemImage,leftBottom = 0.0f)

        itemHolder.itemTitle.text = course.title
        val complexity = course.recommendComplexity
        // Only children 0 to 4 of llLevel are made visible, after all are hidden. A complexity of
        // 7 shows five, and a complexity of 0 or less shows none.
        itemHolder.llLevel.children.forEach { it.visibility = View.GONE }
        for (index in 0 until complexity) {
            // Indices above 4 are skipped, so llLevel needs at least five children; a complexity
            // of 3 shows children 0, 1 and 2.
            if (index in 0..4) {
                itemHolder.llLevel[index].visibility = View.VISIBLE
            }
        }
        holder.itemView.setOnClickListener {
            // This tap uses !!, so setAllClickListener must be called before any row is tapped;
            // the id goes out as a string with the complexity.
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
        var itemImage: ImageView
        var itemTitle: TextView
        var llLevel: LinearLayout

        init {
            itemImage = itemView.findViewById(R.id.iv_item_exercise)
            itemTitle = itemView.findViewById(R.id.tv_title_exercise)
            llLevel=itemView.findViewById(R.id.ll_level_item_exercise);
        }
    }

    inner class ItemHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headName: TextView
        var headType: TextView
        var headAll: TextView

        init {
            headName = itemView.findViewById(R.id.item_header_name)
            headType = itemView.findViewById(R.id.tv_header_type)
            headAll = itemView.findViewById(R.id.item_header_all)
        }
    }




}
