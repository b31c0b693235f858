/*
 * On a course tap, posts a CourseEvent on the "course" bus channel for the current day. It then
 * flips the item's isSelected and redraws the whole adapter to show the new state.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import com.jeremyliao.liveeventbus.LiveEventBus

import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.CourseEvent
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity

class CourseItemClickListener(private val adapter: RecyclerAdapter<Data>) : OnItemClickListener<Data> {
    override fun onClick(t: Data) {
        LiveEventBus.get<CourseEvent>("course").post(CourseEvent(MakeScheduleActivity.CURRENT_DAY_OF_WEEK,2,t.id,1,t.title))
        t.isSelected=!t.isSelected
        adapter.notifyDataSetChanged()
    }
}
