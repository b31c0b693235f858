/*
 * Shows a student's timetable for the current week. onResume asks the view model for it, and the
 * observer writes the completion ratio and rebuilds the day list. dealWeek clears the list and
 * then inflates one row per day, holding the day label, the course time and a flow layout of
 * courseware labels. Each label uses CoursewareClickListener to open its player.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CourseStudent
import org.bridato.gyfc.bean.StudentCurrentWeekTable
import org.bridato.gyfc.ext.timeStamp2YMDD
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.widget.FlowLayout

class StudentTeachFragment : BaseFragment<MakeScheduleViewModel>() {

    override fun providerViewModel(): Class<MakeScheduleViewModel> {
        return MakeScheduleViewModel::class.java
    }

    override fun initView() {
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.mStudentCurrentWeekTable?.observe(this, object : Observer<StudentCurrentWeekTable?> {
            override fun onChanged(table: StudentCurrentWeekTable?) {
                table?.let {
                    // A null table is ignored and leaves the previous content on screen. view!!
                    // throws if the update arrives without a view.
                    view!!.findViewById<TextView>(R.id.current_week_progress).text = "${it.completeRatio}%"
                    dealWeek(it.courseList)
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()

        // The data is fetched again on every resume, so coming back from a player reloads
        // progress. Because dealWeek clears the list first, repeated loads do not stack rows.
        mViewModel?.getTimetableOfCurrWeek()
    }

    /**
     * 按天填充本周课表，每天包含多个课件
     *
     * @param courseListOfCurrentWeek
     */
    private fun dealWeek(courseListOfCurrentWeek: ArrayList<CourseStudent>?) {
        //全部清除
        view!!.findViewById<LinearLayout>(R.id.ll_current_week_schedule).removeAllViews()
        // A null list leaves the container empty after the clear above.
        courseListOfCurrentWeek?.forEach {
            val item =
                LayoutInflater.from(requireContext()).inflate(R.layout.item_next_week_schedule, null)
            val tv_week: TextView = item.findViewById(R.id.tv_week_next)
            val tv_total: TextView = item.findViewById(R.id.tv_total_next)

            val layout: FlowLayout = item.findViewById(R.id.content_next)
            tv_week.text = it.dayOfWeekDesc
            tv_total.text = timeStamp2YMDD(it.courseTime)

            it.coursewareList.forEach { coursewareStudent ->
                //子项，动态加载
                // The layout's root must be a TextView, or this cast throws ClassCastException.
                val child = LayoutInflater.from(activity)
                    .inflate(R.layout.item_schedule_flow_layout, null) as TextView
                // A chord of 0 shows only the name. Otherwise the chord and beat values are
                // appended to the name, and every label ends with a full-width comma as a
                // separator.
                if (coursewareStudent.chord == 0) {
                    child.text = "${coursewareStudent.coursewareName}，"
                } else {
                    child.text =
                        "${coursewareStudent.coursewareName}${coursewareStudent.chord}弦${coursewareStudent.beat}速度，"
                }

                // The listener receives this fragment so it can reach a context when the label is
                // tapped.
                child.setOnClickListener(CoursewareClickListener(coursewareStudent, layout, this))
                layout.addView(child)
            }
            // view!! is looked up again for each day, and each call needs the view to still exist.
            view!!.findViewById<LinearLayout>(R.id.ll_current_week_schedule).addView(item, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    override fun loadData() {
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_student_teach
    }
}
