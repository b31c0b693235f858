/*
 * Renders Video items as rounded tiles for a delegate-style adapter, inflating through the base
 * class's mInflater. A tile shows either a chord label or the video title, takes its background
 * from the item's checked flag, and reports taps to the supplied OnItemClickListener.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Video

class VideoPlayAdapter(val listener: OnItemClickListener<Video>) : IDelegateAdapter<Video>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return VideoPlayViewHolder(mInflater.inflate(R.layout.item_video_play, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Video) {
            holder as VideoPlayViewHolder
            //有和弦时显示和弦序号与节拍，否则显示标题
            if (t.chord != 0){
                // Chords 1 to 5 become Roman numerals; any other non-zero value leaves the prefix
                // empty, so chord 3 with beat 2 reads "Ⅲ弦♪2" and chord 7 reads "弦♪2".
                holder.title.text = when(t.chord){
                    1 -> "Ⅰ"
                    2 -> "Ⅱ"
                    3 -> "Ⅲ"
                    4 -> "Ⅳ"
                    5 -> "Ⅴ"
                    else -> {""}
                } + "弦♪" + t.beat
            }else{
                holder.title.text = t.title
            }

            // Checked items get the pink shape, all others the yellow gradient.
            holder.itemView.setBackgroundResource(if (t.checked) R.drawable.shape_bg_pink_radius_14 else R.drawable.shape_bg_yellow_gradient_radius_14)
            holder.itemView.setOnClickListener {
                listener.onClick(t)
            }
        }

        override fun isTheViewType(position: Int, t: Video): Boolean {
            return false
        }

        class VideoPlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val title: TextView = itemView.findViewById(R.id.title_item_video_play)
            val time: TextView = itemView.findViewById(R.id.time_item_video_play)
        }
    }
