/*
 * Renders study-time statistics as horizontal rows, each with a content name, a percentage and a
 * RoundRectBar. onBindViewHolder scales the ratio to a percentage once and uses that value for
 * both the label and the bar.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.StatisticsChild
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.widget.RoundRectBar

class StudyTimeCrosswiseAdapter : IDelegateAdapter<StatisticsChild>() {

    override fun isTheViewType(position: Int, t: StatisticsChild) = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_study_crosswise, parent, false)
        return StudyTimeCrosswiseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: StatisticsChild) {
        val holder = holder as StudyTimeCrosswiseViewHolder
        // For a ratio of 0.256 this gives 25.6. That value goes to getMString for the label and is
        // cut to 25 for the bar, because toInt drops the fraction.
        val num = t.ratio * 100

        holder.tvPercent.text = getMString(R.string.all_time, num) + "%"
        // The 《 and 》 title brackets are removed before display.
        holder.tvContent.text = t.contentName.replace("《", "").replace("》", "")
        holder.rrbContent.setProgress(num.toInt())
    }


    class StudyTimeCrosswiseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPercent: TextView = itemView.findViewById(R.id.tv_percent)
        /**
         * This ID comes from a different R class than the other two views.
         */
        val tvContent:TextView = itemView.findViewById(org.gyfc.student.R.id.tv_content)
        val rrbContent:RoundRectBar = itemView.findViewById(R.id.rrb_content)
    }

}
