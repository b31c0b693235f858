/*
 * Binds Data items into an image-and-title card, loading a rounded cover through GlideUtils with
 * the application context. The nested holder looks up its two views once. onBindViewHolder casts
 * to that holder, fills both views, and reports clicks as an id string, complexity and type to an
 * optional OnContentClickListener.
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
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.util.GlideUtils

/**
 * 更多内容适配器
 */

class MoreHomContentEnjoyAdapter(val listener: OnContentClickListener?) : IDelegateAdapter<Data>() {

    class MoreHomContentEnjoyViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val ivItem: ImageView = itemView.findViewById(R.id.iv_item_section)
        val tvItem: TextView = itemView.findViewById(R.id.tv_item_section)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            mInflater.inflate(R.layout.item_home_item_skill, parent, false)
        return MoreHomContentEnjoyViewHolder(
            view
        )
    }

    /**
     * Of these adapters, only this one forwards t.type; the cast assumes the holder came from
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Data) {
        (holder as MoreHomContentEnjoyViewHolder).let {
            // leftBottom is passed as 0f here, while the Skill adapter leaves the optional
            // arguments of loadImageRound at their defaults.
            GlideUtils.loadImageRound(
                MyApplication.getInstance(),
                t.coverImg,
                it.ivItem,
                leftBottom = 0f
            )
            it.tvItem.text = t.title

            // Rebinding replaces the listener, so a recycled card reports its current item; when
            // the listener is null, clicks do nothing.
            holder.itemView.setOnClickListener { _ ->
                listener?.onContentItemClick(t.id.toString(), t.recommendComplexity, t.type)
            }
        }
    }

    override fun isTheViewType(position: Int, t: Data): Boolean {
        return false
    }

}
