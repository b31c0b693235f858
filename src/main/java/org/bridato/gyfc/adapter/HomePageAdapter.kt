/*
 * Shows a list of News items in a RecyclerView, with one text row per item holding its title.
 * setData fills the list and triggers a full redraw. The view holder looks up the TextView once
 * for each inflated row, so binding only sets the text.
 */
package org.bridato.gyfc.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.News

class HomePageAdapter : RecyclerView.Adapter<HomePageAdapter.Type3ViewHolder>() {

    private val newsList = ArrayList<News>()

    /**
     * Appends data to the current list, or replaces the list when isRefresh is true.
     * notifyDataSetChanged redraws every row because no changed range is tracked.
     */
    fun setData(data: ArrayList<News>, isRefresh: Boolean = false){
        if (isRefresh)
            newsList.clear()
        newsList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Type3ViewHolder {
        return Type3ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_three_content, parent, false).also { it.setOnClickListener {  } })
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun onBindViewHolder(holder: Type3ViewHolder, position: Int) {
        holder.tvContent.text = newsList[position].title
    }

    class Type3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent = itemView.findViewById<TextView>(org.gyfc.student.R.id.tv_profession_content_left)
    }
}
