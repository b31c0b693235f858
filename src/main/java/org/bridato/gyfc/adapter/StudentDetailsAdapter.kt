/*
 * Shows users as read-only rows with a circular avatar and a nickname, using the item_student_list
 * layout that StudentListAdapter also inflates. onBindViewHolder loads the avatar through
 * GlideUtils with the context given at construction and sets the name. No click listener is
 * attached, so these rows do not report taps.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.User
import org.bridato.gyfc.util.GlideUtils

class StudentDetailsAdapter(val context: Context) : IDelegateAdapter<User>() {

    override fun isTheViewType(position: Int, t: User) = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_student_list, parent, false)
        return StudentDetailsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, user: User) {
        val holder = holder as StudentDetailsViewHolder
        GlideUtils.loadImageCircle(context, user.avatarUrl, holder.head)
        holder.name.text = user.nickname
        // The shared layout includes a selection checkbox, which is hidden here and takes no
        // space.
        holder.checkBox.visibility = View.GONE
    }

    class StudentDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_item_student_list)
        val head: ImageView = itemView.findViewById(R.id.head_item_student_list)
        val name: TextView = itemView.findViewById(R.id.name_item_student_list)
    }
}
