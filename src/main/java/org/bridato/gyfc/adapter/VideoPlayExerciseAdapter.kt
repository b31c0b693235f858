/*
 * Renders ExerciseVideoDetails items as tiles in the same item_video_play layout used for Video
 * items, inflating through the base class's mInflater. Each tile shows only the item's title, and
 * a tap passes the item to the supplied OnItemClickListener.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.ExerciseVideoDetails

class VideoPlayExerciseAdapter(val listener: OnItemClickListener<ExerciseVideoDetails>) : IDelegateAdapter<ExerciseVideoDetails>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoPlayExerciseViewHolder(mInflater.inflate(R.layout.item_video_play, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: ExerciseVideoDetails) {
        holder as VideoPlayExerciseViewHolder
        holder.title.text = t.title
        // Unlike the Video tiles, there is no checked state here, so every tile gets the pink
        // background.
        holder.itemView.setBackgroundResource(R.drawable.shape_bg_pink_radius_14)
        holder.itemView.setOnClickListener {
            listener.onClick(t)
        }
    }

    override fun isTheViewType(position: Int, t: ExerciseVideoDetails): Boolean {
        return false
    }

    class VideoPlayExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.title_item_video_play)
        val time: TextView = itemView.findViewById(R.id.time_item_video_play)
    }
}
