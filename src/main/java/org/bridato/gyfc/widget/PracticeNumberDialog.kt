/*
 * Bottom sheet that lists, for each weekday, the courses already chosen, with plus and minus
 * controls on each course. setData turns each non-empty day into a PracticeNumberSection on one
 * sectioned adapter, and initView only attaches that adapter to the RecyclerView. A tap passes the
 * courseware id and its direction to the callback, then rebuilds every section from the same list.
 */
package org.bridato.gyfc.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.sections.PracticeNumberSection
import org.bridato.gyfc.bean.CourseEvent
import org.bridato.gyfc.bean.CourseTimeData

/**
 * 选择数量对话框
 *  @param callback (Int, Boolean) -> Unit 回调函数第一个参数为课节ID，第二个参数为是否添加（true: 添加；false: 减少）
 */
class PracticeNumberDialog(private val callback: (Int, Boolean) -> Unit) : BaseBottomSheetDialogFragment() {
    private lateinit var rv: RecyclerView
    /**
     * Created with the dialog rather than in initView, which lets setData run before the view
     * exists.
     */
    private val mAdapter = SectionedRecyclerViewAdapter()

    private val mData = arrayListOf<CourseTimeData>()

    override fun providerLayout(): Int {
        return R.layout.dialog_practice_number
    }

    override fun initView() {
        super.initView()
        val view = getMDialogView()
        rv = view.findViewById(R.id.rv_number_dialog)
        rv.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        rv.adapter = mAdapter
    }

    fun setData(data: ArrayList<CourseTimeData>) {
        // Clearing sections first stops repeated calls, including the rebuild after each tap, from
        // stacking duplicate day sections.
        mAdapter.removeAllSections()
        mData.clear()  //清除数据
        mData.addAll(data)
        // The index is the position in the full list, so days with no events are skipped while
        // later days still get their own label from getWeek.
        mData.forEachIndexed { index, courseTimeData ->
            if (courseTimeData.courseEvent.isNotEmpty()) {
                this.mAdapter.addSection(
                    PracticeNumberSection(
                        getWeek(index),
                        courseTimeData.courseEvent,
                        SectionParameters.builder()
                            .headerResourceId(R.layout.item_practice_number_header)
                            .itemResourceId(R.layout.item_practice_number_content)
                            .build()
                    ).also {
                        it.setAllClickListener(object : PracticeNumberSection.OnNumberListener {
                            override fun add(ce: CourseEvent) {
                                callback.invoke(ce.coursewareId, true) //+1
                                // Rebuilds from the list given to this call, so any change the
                                // callback makes to those objects shows in the redrawn counts.
                                setData(data)
                            }

                            override fun reduce(ce: CourseEvent) {
                                callback.invoke(ce.coursewareId, false) //-1
                                setData(data)
                            }
                        })
                    }
                )
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Index 0, and anything outside 1 to 6, falls to the Monday label; index 2 gives the Wednesday
     * label.
     */
    private fun getWeek(index: Int): String {
        return when (index) {
            1 -> "周二已选课程"
            2 -> "周三已选课程"
            3 -> "周四已选课程"
            4 -> "周五已选课程"
            5 -> "周六已选课程"
            6 -> "周日已选课程"
            else -> "周一已选课程"
        }
    }
}
