/*
 * Lists RecordChild entries as titles built from the record name plus a suffix chosen by isTop,
 * and passes the tapped record to the callback.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.RecordChild

class MineRecordAdapter(private val callBack: (RecordChild) -> Unit) : IDelegateAdapter<RecordChild>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = mInflater.inflate(R.layout.item_mine_record, parent, false)
        return MineRecordViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: RecordChild) {
        holder as MineRecordViewHolder
        // A null or empty recordName is replaced by a fixed fallback text, so the title never
        // starts with "null".
        val name = if (t.recordName.isNullOrEmpty()) "无文案" else t.recordName
        // Only an isTop of exactly 1 picks the first suffix; 0, 2 or any other value picks the
        // second, so name "A" with isTop 1 shows "A 已收藏".
        holder.tv_title.text = if (t.isTop == 1L) "$name 已收藏" else "$name 未收藏"
        holder.ll_parent.setOnClickListener {
            callBack(t)
        }
    }


    override fun isTheViewType(position: Int, t: RecordChild): Boolean {
        return false
    }

    class MineRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ll_parent: LinearLayout = itemView.findViewById(R.id.ll_parent)
        val tv_title: TextView = itemView.findViewById(org.gyfc.student.R.id.tv_title)
    }
}
