/*
 * Shows each CategoryList as a titled row that holds a GridView of its children. A tapped child's
 * id is reported through the constructor callback. Every bind builds a fresh GridViewAdapter from
 * that row's children.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryList

class ClassifyAdapter(private val callBack :(Long)->Unit) : IDelegateAdapter<CategoryList>() {

    /**
     * Holds only the adapter made by the most recent bind; each row's GridView keeps its own
     * reference.
     */
    private var mAdapter : BaseAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ClassifyViewHolder(mInflater.inflate(R.layout.item_classify, parent, false))
    override fun isTheViewType(position: Int, data: CategoryList): Boolean = false
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int, data: CategoryList) {
        val classifyViewHolder = holder as ClassifyAdapter.ClassifyViewHolder
        // A new adapter is made on every bind, so a recycled row never shows the previous
        // category's children.
        mAdapter = GridViewAdapter().also {
            it.setData(data.children)
        }
        classifyViewHolder.gvComtent.adapter = mAdapter

        // The grid position indexes straight into children; when children is null, the callback is
        // not called.
        classifyViewHolder.gvComtent.setOnItemClickListener { _, _, index, _ ->
            data.children?.get(index)?.let {
                callBack(it.id)
            }
        }

        classifyViewHolder.tvTitle.text = data.name
    }

    class ClassifyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_profession_instrument_title)
        val gvComtent = itemView.findViewById<GridView>(R.id.gv_content)
    }

}
