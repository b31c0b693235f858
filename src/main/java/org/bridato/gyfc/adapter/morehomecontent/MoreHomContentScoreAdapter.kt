/*
 * Binds Data items into the same one-text layout and view id that the Accompany adapter uses,
 * showing each title. Clicks go to an optional OnContentClickListener with the id as a string and
 * recommendComplexity, leaving type at its default of 0.
 */
package org.bridato.gyfc.adapter.morehomecontent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.IDelegateAdapter
import org.bridato.gyfc.adapter.listener.OnContentClickListener
import org.bridato.gyfc.bean.Data

/**
 * 更多内容适配器
 */

class MoreHomContentScoreAdapter(val listener: OnContentClickListener?) : IDelegateAdapter<Data>() {

    class MoreHomContentScoreViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_title_accompany)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            mInflater.inflate(R.layout.item_home_item_accompany, parent, false)
        return MoreHomContentScoreViewHolder(
            view
        )
    }

    /**
     * The cast holds because onCreateViewHolder only creates this holder; each bind swaps in a
     * listener for the current item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Data) {
        (holder as MoreHomContentScoreViewHolder).let {
            it.tvItem.text = t.title

            holder.itemView.setOnClickListener { _ ->
                listener?.onContentItemClick(t.id.toString(), t.recommendComplexity)
            }
        }
    }

    /**
     * Answers false for every position and item.
     */
    override fun isTheViewType(position: Int, t: Data): Boolean {
        return false
    }

}
