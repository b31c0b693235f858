/*
 * Shows two groups of exercise courses, each as a tappable title over a three-column grid, and
 * broadcasts a course event when a course is tapped. loadData asks the view model for category
 * "18". The mCourseList observer uses requestFirst to tell the two answers apart: it stores the
 * first as group one and then requests "19", and it appends the second answer as group two and
 * draws both. setData rebuilds the container from teachSecondCategoryList. A "reset" event clears
 * every group's isSelected flag and redraws.
 */
package org.bridato.gyfc.mvvm.view.fragment.teachfragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jeremyliao.liveeventbus.LiveEventBus

import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MakeScheduleExerciseAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.CourseEvent
import org.bridato.gyfc.bean.CourseList
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity
import org.bridato.gyfc.mvvm.view.fragment.BaseFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class ExerciseFragment : BaseFragment<MakeScheduleViewModel>() {

    override fun providerLayoutId(): Int =
            R.layout.fragment_exercise_fragment


    override fun initView() {
        super.initView()

    }

    /**
     * 第一次请求的是练习曲，第二次是音阶练习
     */
    private var requestFirst = true

    /**
     * 二级列表数据
     */
    private val teachSecondCategoryList = arrayListOf<CourseList>()

    override fun loadData() {
        // Only the first of two chained requests starts here. The second is sent from the observer
        // once this one answers, so group one always comes before group two.
        mViewModel?.getCourseList("18",
                pageSize = "100")
    }

    override fun providerViewModel(): Class<MakeScheduleViewModel> =
            MakeScheduleViewModel::class.java

    override fun subscribeUi() {
        super.subscribeUi()
        // Clears every group's selection flag and then rebuilds all views, so the title state the
        // click handler reads starts from false again.
        LiveEventBus.get("reset", String::class.java).observe(this, {
            teachSecondCategoryList.forEach {
                it.isSelected = false
            }
            setData(teachSecondCategoryList)
        })
        mViewModel?.let { vm ->
            vm.mCourseList.observe(this, Observer {
                if (requestFirst) {
                    // Emptied before the first group is added, so the list holds only the groups
                    // from this pair of requests.
                    teachSecondCategoryList.clear()
                    teachSecondCategoryList.add(CourseList(it, name = "练习曲", isTwoLevel = true))
                    requestFirst = false
                    // Both requests report through the same mCourseList, so the second is sent
                    // only after the first answer is stored and the flag has been flipped.
                    mViewModel?.getCourseList("19", pageSize = "100")
                } else {
                    teachSecondCategoryList.add(CourseList(it, name = "音阶练习", isTwoLevel = true))
                    // Views are drawn only here, once both groups exist.
                    setData(teachSecondCategoryList)
                }
            })
        }
    }

    private fun setData(teachSecondCategoryList: ArrayList<CourseList>) {
        // Old views are removed first, so a redraw after "reset" replaces the groups instead of
        // stacking new ones under them.
        requireView().findViewById<LinearLayout>(R.id.ll_container_exercise_fragment).removeAllViews()
        teachSecondCategoryList.forEach { courseSecond ->
            val itemView =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_title_exercise_fragment,
                            null)
            val tvItemTitle =
                    itemView.findViewById<TextView>(R.id.tv_item_title_exercise_fragment)
            val recyclerView =
                    itemView.findViewById<RecyclerView>(R.id.rv_item_exercise_fragment)
            tvItemTitle.text = courseSecond.name
            val datas = courseSecond.dataList
            tvItemTitle.setOnClickListener {
                // The branch reads isSelected before it is flipped. When it is false, the grid is
                // shown with a filled background and white text. When it is true, the grid is
                // hidden with an outlined background and #DEC563 text.
                recyclerView.visibility = if (!courseSecond.isSelected) View.VISIBLE else View.GONE
                tvItemTitle.setBackgroundResource(if (!courseSecond.isSelected) R.drawable.shape_bg_yellow_radius_15 else R.drawable.shape_bg_yellow_stroke_15)
                tvItemTitle.setTextColor(Color.parseColor(if (!courseSecond.isSelected) "#FFFFFF" else "#DEC563"))
                courseSecond.isSelected = !courseSecond.isSelected
            }
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), 3)
            recyclerView.addItemDecoration(SpaceItemDecoration(1, 1, 1, 1, 1))
            val adapter = RecyclerAdapter<Data>()
            adapter.addDelegateAdapter(MakeScheduleExerciseAdapter(object : OnItemClickListener<Data> {
                override fun onClick(t: Data) {
                    // Posts on every tap, whether the item is being selected or cleared. The event
                    // carries the activity's current day, the item id and the title.
                    LiveEventBus.get<CourseEvent>("course").post(CourseEvent(MakeScheduleActivity.CURRENT_DAY_OF_WEEK, 3, t.id, 1, t.title))
                    t.isSelected = !t.isSelected
                    // Redraws the whole grid so the flipped item shows its new state.
                    adapter.notifyDataSetChanged()
                }
            }))
            recyclerView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 44
                rightMargin = 52
            }
            recyclerView.adapter = adapter
            adapter.setDataList(datas)
            // The margins here and on the grid are raw pixel values, because LayoutParams fields
            // are in pixels.
            requireView().findViewById<LinearLayout>(R.id.ll_container_exercise_fragment).addView(itemView,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = 42
                        leftMargin = 56
                    })
        }

    }

}
