/*
 * Fills song rows for a RecyclerView from CategoryContentListItem data: a rounded cover, the
 * content name and up to five level indicators, with taps passed to an optional listener.
 * onCreateViewHolder inflates the row and wraps it in MoreHomContentSongViewHolder, and
 * onBindViewHolder fills that holder's cached views. A recycled row keeps whatever the previous
 * item set, so every bind must reset the indicator visibility before showing new ones.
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
import org.bridato.gyfc.bean.CategoryContentListItem
import org.bridato.gyfc.util.GlideUtils

class MoreHomContentSongAdapter(val listener: OnContentClickListener?) :
    IDelegateAdapter<CategoryContentListItem>() {

    /**
     * Looks up the cover, name and level container once per inflated row, so binds don't search
     * the view tree again.
     */
    class MoreHomContentSongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivItem: ImageView = itemView.findViewById(R.id.iv_item_song)
        val tvItem: TextView = itemView.findViewById(R.id.tv_name_item_song)
        var llLevel: LinearLayout = itemView.findViewById(R.id.ll_level_item_song)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the layout params resolve against it.
        val view =
            mInflater.inflate(R.layout.item_home_item_song, parent, false)
        return MoreHomContentSongViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        t: CategoryContentListItem
    ) {
        // The cast holds because this adapter's onCreateViewHolder is the one that creates the
        // holders it binds.
        val holder = holder as MoreHomContentSongViewHolder
        // Passes 0f for the leftBottom parameter and leaves GlideUtils' other defaults in place.
        GlideUtils.loadImageRound(
            MyApplication.getInstance(),
            t.coverImg,
            holder.ivItem,
            leftBottom = 0f
        )

        holder.tvItem.text = t.contentName

        // show one level indicator per complexity step, at most five, after hiding those of a
        // recycled row
        holder.llLevel.children.forEach { it.visibility = View.GONE }
        for (i in 0 until t.recommendComplexity) {
            // Only indexes 0 to 4 are shown, so a complexity above five still shows five
            // indicators, and zero or a negative value shows none.
            if (i >= 0 && 4 >= i) {
                holder.llLevel[i].visibility = View.VISIBLE
            }
        }
        // With a null listener the tap does nothing. Otherwise the id is sent as text with the
        // complexity, so id 42 with complexity 3 sends ("42", 3).
        holder.itemView.setOnClickListener {
            listener?.onContentItemClick(t.id.toString(),t.recommendComplexity)
        }
    }

    override fun isTheViewType(
        position: Int,
        t: CategoryContentListItem
    ): Boolean {
        return false
    }
}
