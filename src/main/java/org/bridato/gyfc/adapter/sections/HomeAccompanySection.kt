/*
 * Supplies one header plus a list of TeachCategoryContentX items as a Section of the sectioned
 * RecyclerView library. The library inflates the layouts named in sectionParameters, asks the
 * get…ViewHolder methods to wrap them and then calls the bind methods with positions counted
 * within this section. isBigImage is fixed at construction and picks both the item holder and
 * whether the header shows its "all" link. setAllClickListener must be called before the user taps
 * an item, because item taps dereference the listener with !!.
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

class HomeAccompanySection(
    private val isBigImage: Boolean,
    private val header: SectionHeader,
    private val itemData: ArrayList<TeachCategoryContentX>,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {

    /**
     * Stays null until setAllClickListener is called. Header taps check it for null, but item taps
     * assert it is non-null.
     */
    private var onAllClickListener: OnAllClickListener? = null

    /**
     * The row count comes straight from the list, so an empty list gives this section no item
     * rows.
     */
    override fun getContentItemsTotal(): Int {
        return itemData.size
    }

    /**
     * Wraps the view inflated from the header layout. A null view yields no holder.
     */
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
        // This section never shows the type label, so header.type is not used here.
        holder.headType.visibility = View.GONE

        // In big-image mode the header has no "all" link. Tapping an image card reports its own
        // content instead.
        if (isBigImage)
            holder.headAll.visibility = View.GONE
        else {
            holder.headAll.visibility = View.VISIBLE
            holder.headAll.setOnClickListener {
                if (onAllClickListener != null) {
                    onAllClickListener!!.onAllClick()
                }
            }
        }
    }

    /**
     * Every item holder in this section is the same kind, so the item layout in sectionParameters
     * must contain the ids that the chosen holder looks up.
     */
    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else {
            if (isBigImage)
                ItemImageHolder(view)
            else
                ItemTitleHolder(view)
        }

    }

    /**
     * The position is relative to this section, so it indexes itemData directly; the section's
     * third item reads itemData[2].
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (isBigImage) {
            val holder = holder as ItemImageHolder
            val data = itemData[position]
            GlideUtils.loadImageRound(
                MyApplication.getInstance(),
                data.coverImg,
                holder.itemImage
            )
            holder.itemTitle.text = data.contentName
            holder.itemView.setOnClickListener {
                // Every card opens its own album.
                onAllClickListener!!.onContentItemClick(data.id.toString(),data.recommendComplexity,data.type)
            }
        } else {
            val holder = holder as ItemTitleHolder
            val data = itemData[position]
            holder.itemTitle.text = data.contentName
            // A list row reports the same id, complexity and type that an image card would.
            holder.itemView.setOnClickListener {
                onAllClickListener!!.onContentItemClick(data.id.toString(),data.recommendComplexity,data.type)
            }
        }
    }

    /**
     * Replaces any earlier listener. The clicks read the field when tapped, so a listener set
     * after binding still takes effect.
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
        var itemImage: ImageView = itemView.findViewById(R.id.iv_item_accompany_image)
        var itemTitle: TextView = itemView.findViewById(R.id.tv_title_accompany_image)
        var itemAll: TextView = itemView.findViewById(R.id.item_all_accompany_image)
    }

    inner class ItemTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemTitle: TextView = itemView.findViewById(R.id.tv_title_accompany)
    }
}
