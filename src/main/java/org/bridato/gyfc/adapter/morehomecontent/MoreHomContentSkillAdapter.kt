/*
 * Binds CategoryContentListItem rows into the image-and-title card layout that the Enjoy adapter
 * also inflates, showing contentName and a rounded cover loaded through GlideUtils. The nested
 * holder resolves its views once. onBindViewHolder casts to that holder and reports clicks as an
 * id string and recommendComplexity to an optional OnContentClickListener, so the type argument
 * stays at 0.
 */
package org.bridato.gyfc.adapter.morehomecontent

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.IDelegateAdapter
import org.bridato.gyfc.adapter.listener.OnContentClickListener
import org.bridato.gyfc.bean.CategoryContentListItem
import org.bridato.gyfc.util.GlideUtils

/**
 * 更多内容适配器
 */

class MoreHomContentSkillAdapter(val listener: OnContentClickListener?) :
    IDelegateAdapter<CategoryContentListItem>() {

    class MoreHomContentSkillViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val ivItem: ImageView = itemView.findViewById(R.id.iv_item_section)
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_section)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            mInflater.inflate(R.layout.item_home_item_skill, parent, false)
        return MoreHomContentSkillViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: CategoryContentListItem) {
        (holder as MoreHomContentSkillViewHolder).let {
            // Only the context, URL and target are given, so the other parameters of
            // loadImageRound keep their defaults.
            GlideUtils.loadImageRound(
                MyApplication.getInstance(),
                t.coverImg,
                it.ivItem
            )
            it.tvItem.text = t.contentName

            // Reattached on every bind so a recycled card reports its current item; a null
            // listener ignores the tap.
            holder.itemView.setOnClickListener { _ ->
                listener?.onContentItemClick(t.id.toString(), t.recommendComplexity)
            }
        }
    }

    override fun isTheViewType(position: Int, t: CategoryContentListItem): Boolean {
        return false
    }

}
