/*
 * Renders a group of exactly five history entries as one list row with a month header and five
 * score/time pairs. It is the five-entry counterpart of HistoryResultAdapter2, which takes groups
 * of four or fewer. isTheViewType decides whether a group belongs here. onCreateViewHolder
 * inflates the five-slot layout with the base class's mInflater. onBindViewHolder then copies each
 * entry into its slot by index.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GroupHistoryResult
import org.bridato.gyfc.ext.getMString

class HistoryResultAdapter : IDelegateAdapter<GroupHistoryResult>() {

    /**
     * Matches only when histories holds exactly five entries. Groups of four or fewer match
     * HistoryResultAdapter2 instead, so no group size is claimed by both adapters.
     */
    override fun isTheViewType(position: Int, t: GroupHistoryResult): Boolean {
        return t.histories.size == 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_history_result5, parent, false)
        return HistoryResultViewHolder(view)
    }

    /**
     * Reads indexes 0 to 4 with no bounds checks, so it relies on isTheViewType having admitted
     * only five-entry groups. Scores are formatted through getMString with R.string.score. The
     * month header comes from the first entry's titleTime alone.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: GroupHistoryResult) {
        holder as HistoryResultViewHolder
        val child1 = t.histories[0]
        holder.tv_score1.text =getMString(R.string.score,child1.score)
        holder.tv_time1.text = child1.time
        holder.tv_month.text = getMString(R.string.score_s, child1.titleTime)

        val child2 = t.histories[1]
        holder.tv_score2.text =getMString(R.string.score,child2.score)
        holder.tv_time2.text = child2.time

        val child3 = t.histories[2]
        holder.tv_score3.text =getMString(R.string.score,child3.score)
        holder.tv_time3.text = child3.time

        val child4 = t.histories[3]
        holder.tv_score4.text =getMString(R.string.score,child4.score)
        holder.tv_time4.text = child4.time

        val child5 = t.histories[4]
        holder.tv_score5.text =getMString(R.string.score,child5.score)
        holder.tv_time5.text = child5.time

    }

    /**
     * Resolves every slot's views once, when the holder is created, so each rebind only assigns
     * text.
     */
    class HistoryResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_month: TextView = itemView.findViewById(R.id.tv_month)

        val tv_score1: TextView = itemView.findViewById(R.id.tv_score1)
        val tv_time1: TextView = itemView.findViewById(R.id.tv_time1)

        val tv_score2: TextView = itemView.findViewById(R.id.tv_score2)
        val tv_time2: TextView = itemView.findViewById(R.id.tv_time2)
        val tv_score3: TextView = itemView.findViewById(R.id.tv_score3)
        val tv_time3: TextView = itemView.findViewById(R.id.tv_time3)
        val tv_score4: TextView = itemView.findViewById(R.id.tv_score4)
        val tv_time4: TextView = itemView.findViewById(R.id.tv_time4)
        val tv_score5: TextView = itemView.findViewById(R.id.tv_score5)
        val tv_time5: TextView = itemView.findViewById(R.id.tv_time5)

    }

}
