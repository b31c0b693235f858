package org.bridato.gyfc.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryChild
import org.bridato.gyfc.util.GlideUtils

/**
 * Fills the category grid of ClassifyAdapter with one icon and name per child category. Clicks are
 * left to the GridView's item click listener, which ClassifyAdapter sets.
 */
class GridViewAdapter : BaseAdapter() {

    private var mData: ArrayList<CategoryChild>? = null

    /**
     * A null list shows an empty grid.
     */
    fun setData(data: ArrayList<CategoryChild>?) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mData?.size ?: 0

    override fun getItem(position: Int): CategoryChild? = mData?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.item_grid_view, parent, false)
        val child = mData!![position]
        GlideUtils.loadImageSimply(MyApplication.instance, child.iconUrl, view.findViewById<ImageView>(R.id.iv_grid_view))
        view.findViewById<TextView>(R.id.tv_grid_view).text = child.name
        return view
    }
}
