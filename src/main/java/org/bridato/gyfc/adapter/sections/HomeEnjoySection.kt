/*
 * Supplies one header plus a list of TeachCategoryCourse items as a Section of the sectioned
 * RecyclerView library, showing each course as a rounded image with its title. The library wraps
 * the inflated header and item layouts through the get…ViewHolder methods, then binds them with
 * positions counted within this section. Header and item taps go to the listener stored by
 * setAllClickListener. Header taps ignore a missing listener, but item taps require one.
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
import org.bridato.gyfc.bean.TeachCategoryCourse
import org.bridato.gyfc.util.GlideUtils

class HomeEnjoySection(
    private val header: SectionHeader,
    private val itemData: ArrayList<TeachCategoryCourse>,
    sectionParameters: SectionParameters

) : Section(sectionParameters) {

    /**
     * Remains null until setAllClickListener is called.
     */
    private var onAllClickListener: OnAllClickListener? = null

    override fun getContentItemsTotal(): Int {
        return itemData.size;
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null)
            null
        else {
            ItemHeaderHolder(view)
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val holder = holder as ItemHeaderHolder
        holder.headName.text = header.title
        // Unlike the accompany section, the type label here is filled from header.type and keeps
        // the visibility its layout gives it.
        holder.headType.text = header.type
        // The safe call makes a tap on "all" do nothing while no listener is set.
        holder.headAll.setOnClickListener {
            onAllClickListener?.onAllClick()
        }
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else
            ItemImageHolder(view)


    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val holder = holder as ItemImageHolder
        // The position counts only this section's items, so it indexes itemData directly.
        val data = itemData[position]
        GlideUtils.loadImageRound(
            MyApplication.getInstance(), data.coverImg, holder.itemImage
        )
        holder.itemText.text = data.title
        // Clears the drawables on all four sides so that no icon from the layout or from an
        // earlier bind appears next to the title.
        holder.itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        holder.itemView.setOnClickListener {
            // The !! means the listener must already be set when an item is tapped, or the tap
            // throws.
            onAllClickListener!!.onContentItemClick(data.id.toString(),data.recommendComplexity,data.type)
        }
    }

    /**
     * Overwrites any earlier listener. Both clicks read the field when tapped.
     */
    fun setAllClickListener(listener: OnAllClickListener) {
        onAllClickListener = listener
    }

    inner class ItemHeaderHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var headName: TextView = itemView.findViewById(R.id.item_header_name)
        var headType: TextView = itemView.findViewById(R.id.tv_header_type)

        var headAll: TextView = itemView.findViewById(R.id.item_header_all)

    }

    inner class ItemImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemImage: ImageView = itemView.findViewById(R.id.iv_item_section)
        var itemText: TextView = itemView.findViewById(R.id.tv_item_section)
    }
}
