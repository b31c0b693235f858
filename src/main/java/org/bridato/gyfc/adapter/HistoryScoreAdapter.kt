/*
 * Shows one month of weekly scores as a list row. The row has a year-month header and four or five
 * score/date-range columns. onBindViewHolder reads entries by position: the first four are
 * required, and a fifth is shown only when the list is longer than four. Timestamps become text
 * through timeStamp2YM for the header and timeStamp2MD for each range. The fifth column's views
 * are shown or hidden on every bind because the holder is recycled.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.History
import org.bridato.gyfc.ext.timeStamp2MD
import org.bridato.gyfc.ext.timeStamp2YM

class HistoryScoreAdapter : IDelegateAdapter<ArrayList<History>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_history_score, parent, false)
        return HistoryScoreViewHolder(view)
    }

    /**
     * Indexes 0 to 3 are read without checks, so the list must hold at least four entries. Entries
     * past index 4 are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: ArrayList<History>) {

        holder as HistoryScoreViewHolder

        // The header takes the first entry's start timestamp formatted as year-month, followed by
        // a fixed suffix literal.
        holder.month.text = "${timeStamp2YM(t[0].start)} 成绩"

        holder.score1.text = "${t[0].score}"
        holder.score2.text = "${t[1].score}"
        holder.score3.text = "${t[2].score}"
        holder.score4.text = "${t[3].score}"

        // Each range joins the start and end timestamps, both passed through timeStamp2MD, with a
        // hyphen between them.
        holder.date1.text = "${timeStamp2MD(t[0].start)}-${timeStamp2MD(t[0].end)}"
        holder.date2.text = "${timeStamp2MD(t[1].start)}-${timeStamp2MD(t[1].end)}"
        holder.date3.text = "${timeStamp2MD(t[2].start)}-${timeStamp2MD(t[2].end)}"
        holder.date4.text = "${timeStamp2MD(t[3].start)}-${timeStamp2MD(t[3].end)}"

        // Visibility is set in both branches because a reused holder keeps its last state. If a
        // five-entry list is bound and then a four-entry one, the else branch hides the fifth
        // column. The old score5 and date5 text is left in place but stays hidden.
        if (t.size > 4) {
            holder.line5Score.visibility = View.VISIBLE
            holder.labelscore5.visibility = View.VISIBLE
            holder.score5.text = "${t[4].score}"

            holder.date5.visibility = View.VISIBLE
            holder.line5Date.visibility = View.VISIBLE

            holder.date5.text = "${timeStamp2MD(t[4].start)}-${timeStamp2MD(t[4].end)}"
        } else {
            holder.line5Score.visibility = View.GONE
            holder.labelscore5.visibility = View.GONE
            holder.date5.visibility = View.GONE
            holder.line5Date.visibility = View.GONE
        }
    }

    /**
     * Returns false for every position and list, whatever the list holds.
     */
    override fun isTheViewType(position: Int, t: ArrayList<History>): Boolean {
        return false
    }

    /**
     * Resolves the header, the four fixed columns and the optional fifth column's views once, when
     * the holder is created.
     */
    class HistoryScoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val month: TextView = itemView.findViewById(R.id.month)

        val score1: TextView = itemView.findViewById(R.id.week_1_score)
        val score2: TextView = itemView.findViewById(R.id.week_2_score)
        val score3: TextView = itemView.findViewById(R.id.week_3_score)
        val score4: TextView = itemView.findViewById(R.id.week_4_score)
        val line5Score: View = itemView.findViewById(R.id.line_5_score)
        val labelscore5: LinearLayout = itemView.findViewById(R.id.ll_5_score)
        val score5: TextView = itemView.findViewById(R.id.week_5_score)

        val date1: TextView = itemView.findViewById(R.id.week_1_date)
        val date2: TextView = itemView.findViewById(R.id.week_2_date)
        val date3: TextView = itemView.findViewById(R.id.week_3_date)
        val date4: TextView = itemView.findViewById(R.id.week_4_date)
        val line5Date: View = itemView.findViewById(R.id.line_5_date)
        val date5: TextView = itemView.findViewById(R.id.week_5_date)

    }

}
