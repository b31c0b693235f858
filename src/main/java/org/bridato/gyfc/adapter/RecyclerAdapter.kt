package org.bridato.gyfc.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter that hands each row to one of its delegates. A row's view type is the
 * index of the first delegate whose isTheViewType accepts it, else delegate 0.
 *
 * @param isSingleChoice true for the single-choice grids of SkillFragment. It changes nothing here,
 * because their click listeners do the choosing themselves.
 */
class RecyclerAdapter<T>(@Suppress("UNUSED_PARAMETER") isSingleChoice: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mDelegates = ArrayList<IDelegateAdapter<T>>()

    /**
     * The rows shown. Callers may edit it in place and then call notifyDataSetChanged. A field,
     * so that the Kotlin getter getAllData() below can sit beside it.
     */
    @JvmField
    val allData = ArrayList<T>()

    fun getAllData() = allData

    fun addDelegateAdapter(delegate: IDelegateAdapter<T>) {
        // Every delegate sees the same list, for getLastItem and getNextItem.
        delegate.mList = allData
        mDelegates.add(delegate)
    }

    /**
     * Replaces the rows with a copy of list, or appends it when isLoadMore. A null list counts as
     * empty.
     */
    fun setDataList(list: List<T>?, isLoadMore: Boolean = false) {
        if (!isLoadMore) allData.clear()
        list?.let { allData.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        mDelegates.indexOfFirst { it.isTheViewType(position, allData[position]) }.coerceAtLeast(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        mDelegates[viewType].onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mDelegates[holder.itemViewType].onBindViewHolder(holder, position, allData[position])
    }

    override fun getItemCount(): Int = allData.size
}
