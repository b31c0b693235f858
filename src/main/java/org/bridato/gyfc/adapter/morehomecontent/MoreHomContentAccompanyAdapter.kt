/*
 * Binds CategoryContentListItem rows into a one-text layout and sends each row's click, with the
 * whole item, to an optional OnAccompanyClickListener. onCreateViewHolder inflates
 * item_home_item_accompany through the inherited mInflater and wraps it in the nested holder.
 * onBindViewHolder then casts back to that holder to set the title and attach the click.
 */
package org.bridato.gyfc.adapter.morehomecontent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.IDelegateAdapter
import org.bridato.gyfc.adapter.listener.OnAccompanyClickListener
import org.bridato.gyfc.bean.CategoryContentListItem

class MoreHomContentAccompanyAdapter(val listener: OnAccompanyClickListener?) :
    IDelegateAdapter<CategoryContentListItem>() {

    class MoreHomContentAccompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tv_title_accompany)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            mInflater.inflate(R.layout.item_home_item_accompany, parent, false)
        return MoreHomContentAccompanyViewHolder(
            view
        )
    }

    /**
     * The cast relies on onCreateViewHolder producing only this holder type; setting the listener
     * on every bind replaces the one left from the row's previous item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: CategoryContentListItem) {
        (holder as MoreHomContentAccompanyViewHolder).let {
            it.tvItem.text = t.contentName

            holder.itemView.setOnClickListener { _ ->
                listener?.onContentItemClick(t)
            }
        }
    }

    /**
     * Answers false for every position and item.
     */
    override fun isTheViewType(position: Int, t: CategoryContentListItem): Boolean {
        return false
    }


}
