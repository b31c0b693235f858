/*
 * Displays a plain list of strings, one per row of the item_teach_main_navigation layout, with
 * each string written into the row's single TextView. The adapter holds no click handling and no
 * state beyond the list it was given.
 */
package org.bridato.gyfc.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R

class TeachMainNavigationAdapter(val data: ArrayList<String>) : RecyclerView.Adapter<TeachMainNavigationAdapter.TeachMainNavigationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeachMainNavigationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_teach_main_navigation, parent, false)
        return TeachMainNavigationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: TeachMainNavigationViewHolder, position: Int) {
        // Position maps straight to a list index, so row 0 shows data[0].
        holder.name.text = data[position]
    }

    class TeachMainNavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.tv_item_group_name)
    }
}
