/*
 * Binds one titled group of song entries for a sectioned RecyclerView. The library sizes the group
 * with getContentItemsTotal, wraps inflated views in header and row holders, and binds them from
 * the SectionHeader and the TeachCategoryContentX list. Header and row taps go to one
 * OnAllClickListener, which callers attach with setAllClickListener after construction.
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
import org.bridato.gyfc.bean.TeachCategoryContentX
import org.bridato.gyfc.util.GlideUtils

class HomeSongSection(
        private val header: SectionHeader,
        private val itemData: ArrayList<TeachCategoryContentX>,
        sectionParameters: SectionParameters
) : Section(sectionParameters) {
    override fun getContentItemsTotal(): Int {
        return itemData.size // number of items of this section
    }

    /**
     * Returns null when no view is supplied; otherwise it wraps the view so onBindHeaderViewHolder
     * can cast the holder back to ItemHeaderHolder.
     */
    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else ItemHeaderHolder(view)
    }

    /**
     * Fills the title and type from the header given at construction. A tap on the all label does
     * nothing while no listener is attached.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as ItemHeaderHolder
        headerHolder.headName.text = header.title
        headerHolder.headType.text = header.type
        headerHolder.headAll.setOnClickListener {
            if (onAllClickListener != null) {
                onAllClickListener!!.onAllClick()
            }
        }
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder? {
        return if (view == null) {
            null
        } else ItemImageHolder(view)
    }

    /**
     * position is the index within this section's own list, so it indexes itemData directly.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val imageHolder = holder as ItemImageHolder

        val content = itemData[position]

        GlideUtils.loadImageRound(MyApplication.getInstance(), content.coverImg, imageHolder.itemImage, leftBottom = 0f)
        imageHolder.itemTitle.text = content.contentName
        val level = content.recommendComplexity
        // show one level indicator per complexity step, at most five, after hiding those of a
        // recycled row
        imageHolder.llLevel.children.forEach { it.visibility = View.GONE }
        for (i in 0 until level) {
            // Indices past 4 are skipped. A complexity of 7 shows indicators 0 to 4 and ignores 5
            // and 6, and a complexity of 0 or below leaves the range empty so every indicator
            // stays hidden.
            if (!(0..4).contains(i)) continue
            val view = imageHolder.llLevel[i]
            view.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener {
            // Passes the item's id as a string together with its complexity. The listener field is
            // read when the tap happens, so a listener set after binding still receives it.
            onAllClickListener!!.onContentItemClick(content.id.toString(), content.recommendComplexity)
        }
    }

    inner class ItemHeaderHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headName: TextView = itemView.findViewById(R.id.item_header_name)
        var headType: TextView = itemView.findViewById(R.id.tv_header_type)
        var headAll: TextView = itemView.findViewById(R.id.item_header_all)

    }

    inner class ItemImageHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemImage: ImageView = itemView.findViewById(R.id.iv_item_song)
        var itemTitle: TextView = itemView.findViewById(R.id.tv_name_item_song)
        var llLevel: LinearLayout = itemView.findViewById(R.id.ll_level_item_song)

    }

    /**
     * Shared by the header's all label and every row; it is null until setAllClickListener is
     * called.
     */
    private var onAllClickListener: OnAllClickListener? = null

    fun setAllClickListener(listener: OnAllClickListener) {
        onAllClickListener = listener
    }

}
