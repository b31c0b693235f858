/*
 * Renders study-time statistics as vertical bars, each showing the content name stacked one
 * character per line, a VerticalRoundRectBar and a percentage. onBindViewHolder builds the stacked
 * name first, then scales the ratio to a percentage for the bar and the label.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.StatisticsChild
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.widget.VerticalRoundRectBar

class StudyTimeVerticalAdapter : IDelegateAdapter<StatisticsChild>() {

    override fun isTheViewType(position: Int, t: StatisticsChild) = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_study_time_vertical, parent, false)
        return StudyTimeVerticalViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: StatisticsChild) {
        val holder = holder as StudyTimeVerticalViewHolder
        val builder: StringBuilder = StringBuilder()
        // The 《 and 》 brackets are removed first, then each remaining character gets its own line.
        // A name ab becomes a, newline, b, newline, which leaves a trailing line break.
        for (item in t.contentName.replace("《", "").replace("》", "")) {
            builder.append(item.toString() + "\n")
        }
        holder.tvTypeName.text = builder.toString()

        val num = t.ratio * 100
        // toInt drops the fraction, so a ratio of 0.256 draws a bar of 25 while the label still
        // receives 25.6.
        holder.vrrBar.setProgress(num.toInt())
        holder.tvPercent.text = getMString(R.string.all_time, num) + "%"
    }


    class StudyTimeVerticalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vrrBar: VerticalRoundRectBar = itemView.findViewById(R.id.vrr_bar)
        val tvPercent: TextView = itemView.findViewById(R.id.tv_percent)
        val tvTypeName: TextView = itemView.findViewById(R.id.tv_type_name)
    }

}
