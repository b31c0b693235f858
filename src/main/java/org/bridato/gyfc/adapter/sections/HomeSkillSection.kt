/*
 * Supplies one block of a sectioned RecyclerView: a header with a title, a type label and a "more"
 * link, then one row per TeachCategoryContentX showing a rounded cover image and its contentName.
 * The library gets holders from the two get…ViewHolder methods and passes them back to the bind
 * methods, which cast them to the matching inner holder classes. Header and row taps all go to the
 * one OnAllClickListener kept by setAllClickListener, which the header link treats as optional and
 * the rows require.
 */
package org.bridato.gyfc.adapter.sections

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnAllClickListener
import org.bridato.gyfc.bean.SectionHeader
import org.bridato.gyfc.bean.TeachCategoryContentX
import org.bridato.gyfc.util.GlideUtils

/**
 * 功能：首页流程技能列表
 */
class HomeSkillSection(private val header: SectionHeader, private val itemData: ArrayList<TeachCategoryContentX>, sectionParameters: SectionParameters) : Section(sectionParameters) {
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
        // No corner arguments are passed, so every corner keeps the defaults of loadImageRound,
        // unlike the exercise rows, which set leftBottom.
        GlideUtils.loadImageRound(MyApplication.instance,course.coverImg,itemHolder.itemImage)
        itemHolder.itemText.text = course.contentName
        holder.itemView.setOnClickListener {
            // This tap uses !!, so setAllClickListener must be called before any row is tapped;
            // the id goes out as a string with recommendComplexity.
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
        var itemText: TextView

        init {
            itemImage = itemView.findViewById(R.id.iv_item_section)
            itemText = itemView.findViewById(R.id.tv_item_section)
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
