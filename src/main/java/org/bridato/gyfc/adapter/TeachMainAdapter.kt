/*
 * Binds a list of Student records to rows of the item_teach_main layout, showing each student's
 * circular avatar and nickname. Each row has three tap targets. The row itself and the make-table
 * label start activities directly through context.jumpToActivity, passing the student's id in a
 * Bundle. The grade label instead hands the student back to the caller through the
 * OnItemClickListener. The students list is read on every count and bind, so replacing or editing
 * it changes what the adapter shows.
 */
package org.bridato.gyfc.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity
import org.bridato.gyfc.mvvm.view.activity.StudentDetailsActivity
import org.bridato.gyfc.util.GlideUtils

/**
 * students is a var, so a caller may swap in a new list; getItemCount and onBindViewHolder always
 * read the current reference.
 */
class TeachMainAdapter(val context: Context, var students: ArrayList<Student>, val listener: OnItemClickListener<Student>) : RecyclerView.Adapter<TeachMainAdapter.TeachMainViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeachMainViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_teach_main, parent, false)
        return TeachMainViewHolder(view)
    }

    override fun getItemCount(): Int {
        return students.size
    }

    override fun onBindViewHolder(holder: TeachMainViewHolder, position: Int) {
        val student = students[position]
        // The avatar is loaded with the application instance rather than the adapter's context.
        GlideUtils.loadImageCircle(MyApplication.instance, student.avatarUrl, holder.head)
        holder.name.text = student.nickname

        holder.view.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("studentId", student.studentId)
            context.jumpToActivity(StudentDetailsActivity::class.java, bundle)
        }
        holder.makeTable.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("studentId", student.studentId)
            context.jumpToActivity(MakeScheduleActivity::class.java, bundle)
        }
        holder.grade.setOnClickListener {
            listener.onClick(students[position])
        }
    }

    class TeachMainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view = itemView
        val name = itemView.findViewById<TextView>(R.id.tv_name_item_teach_main)
        val head = itemView.findViewById<ImageView>(R.id.iv_head_item_teach_main)
        val grade = itemView.findViewById<TextView>(R.id.tv_grade_item_teach_main)
        val makeTable = itemView.findViewById<TextView>(R.id.tv_make_table_item_teach_main)
    }
}
