/*
 * Binds Data items into an exercise card with a rounded cover, a title and a row of level markers.
 * onBindViewHolder casts to the nested holder and loads the cover through GlideUtils. It then
 * resets the markers and shows as many as recommendComplexity, before wiring the click to an
 * optional OnContentClickListener.
 */
package org.bridato.gyfc.adapter.morehomecontent

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.IDelegateAdapter
import org.bridato.gyfc.adapter.listener.OnContentClickListener
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.util.GlideUtils

/**
 * 更多内容适配器
 */

class MoreHomContentExerciseAdapter(val listener: OnContentClickListener?) : IDelegateAdapter<Data>() {

    class MoreHomContentExerciseViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val ivItem: ImageView = itemView.findViewById(R.id.iv_item_exercise)
        val tvItem: TextView = itemView.findViewById(R.id.tv_title_exercise)
        /**
         * Its children are the level markers, addressed by index during binding.
         */
        var llLevel: LinearLayout = itemView.findViewById(R.id.ll_level_item_exercise)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            mInflater.inflate(
                R.layout.item_home_item_exercise,
                parent,
                false
            )
        return MoreHomContentExerciseViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, t: Data) {
        (holder as MoreHomContentExerciseViewHolder).let {
            GlideUtils.loadImageRound(
                MyApplication.getInstance(),
                t.coverImg,
                it.ivItem,
                leftBottom = 0f
            )
            it.tvItem.text = t.title

            // 显示复杂度等级, after hiding those of a recycled row
            it.llLevel.children.forEach { level -> level.visibility = View.GONE }
            // Shows the first recommendComplexity markers, capped at five: 3 shows children 0 to
            // 2, 7 shows 0 to 4, and 0 or a negative value shows none because the range is empty.
            for (index in 0 until t.recommendComplexity) {
                if (index in 0..4)
                    it.llLevel[index].visibility = View.VISIBLE
            }

            // No type is passed, so the listener receives the default 0.
            holder.itemView.setOnClickListener { _ ->
                listener?.onContentItemClick(t.id.toString(), t.recommendComplexity)
            }
        }
    }

    override fun isTheViewType(position: Int, t: Data): Boolean {
        return false
    }
}
