/*
 * Base class for per-type delegates. Subclasses create and bind their own view holders.
 * getLastItem and getNextItem look up an item's neighbours in mList, which is set from outside the
 * class.
 */
package org.bridato.gyfc.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.MyApplication

abstract class IDelegateAdapter<T> {
    var mList: ArrayList<T>? = null
    protected val mInflater = LayoutInflater.from(MyApplication.instance)

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: T)

    abstract fun isTheViewType(position: Int, t: T): Boolean
    /**
     * 获取适配器数据的上一个数据
     * @param position Int
     * @return T?
     */
    fun getLastItem(position: Int): T? {
        // When mList is null the upper bound is -1, so any position of 0 or more returns null.
        // With size 3, position 0 gives index -1 and returns null, while position 3 gives index 2
        // and returns that item.
        return if (position - 1 < 0 || position - 1 >= (mList?.size ?: -1)) {
            null
        } else mList?.get(position - 1)
    }

    /**
     * 获取适配器数据的下一个数据
     * @param position Int
     * @return T?
     */
    fun getNextItem(position: Int): T? {
        return if (position + 1 < 0 || position + 1 >= (mList?.size ?: -1)) {
            null
        } else mList?.get(position + 1)
    }
}
