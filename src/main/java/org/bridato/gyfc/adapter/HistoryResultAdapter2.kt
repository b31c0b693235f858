/*
 * Renders a group of up to four history entries as one list row with a month header and four
 * score/time slots. The first entry is always written. Later slots are filled only when an entry
 * exists at that index. Inflation uses the base class's mInflater. The holder looks up its views
 * once and is reused across binds.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GroupHistoryResult
import org.bridato.gyfc.ext.getMString

class HistoryResultAdapter2 : IDelegateAdapter<GroupHistoryResult>() {

    /**
     * Matches groups of four or fewer entries. onBindViewHolder reads index 0 unconditionally, so
     * a matched group must still hold at least one entry.
     */
    override fun isTheViewType(position: Int, t: GroupHistoryResult): Boolean {
        return t.histories.size <= 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_history_result4, parent, false)
        return HistoryResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: GroupHistoryResult) {
        holder as HistoryResultViewHolder
        val child1 = t.histories[0]
        holder.tv_score1.text =getMString(R.string.score,child1.score)
        holder.tv_time1.text = child1.time
        holder.tv_month.text = getMString(R.string.score_s, child1.titleTime)
        // A group of fewer than four weeks leaves the rows past its last week blank.
        val child2 = t.histories.getOrNull(1)
        // Assigning null instead of skipping the slot matters because the holder may be reused
        // from a fuller group. For example, a two-entry group bound after a four-entry one gets
        // slots 3 and 4 cleared rather than left showing the older scores.
        holder.tv_score2.text = child2?.let { getMString(R.string.score, it.score) }
        holder.tv_time2.text = child2?.time

        val child3 = t.histories.getOrNull(2)
        holder.tv_score3.text = child3?.let { getMString(R.string.score, it.score) }
        holder.tv_time3.text = child3?.time

        val child4 = t.histories.getOrNull(3)
        holder.tv_score4.text = child4?.let { getMString(R.string.score, it.score) }
        holder.tv_time4.text = child4?.time

    }

    /**
     * Holds the four-slot layout's views, resolved once at creation.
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


    }

}
