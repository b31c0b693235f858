/*
 * Builds a weekly timetable for one student across seven day tabs, each backed by its own
 * MakeScheduleFragment page in a view pager. Courseware picks arrive as CourseEvent posts on the
 * "course" LiveEventBus channel. Each pick is toggled into two parallel per-day lists, one shaped
 * for upload and one holding the events the practice-count dialog edits, while a running hour
 * count is kept in step. Both lists must hold seven day entries before any event is handled,
 * because every lookup is by index. Finishing sends the non-empty days through the view model.
 * Loading last week's timetable clears the picks, then replays each stored courseware as a
 * CourseEvent.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_make_schedule.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MyFragmentAdapter
import org.bridato.gyfc.bean.CourseEvent
import org.bridato.gyfc.bean.CourseTimeData
import org.bridato.gyfc.bean.CourseUpload
import org.bridato.gyfc.bean.CourseWareUpload
import org.bridato.gyfc.bean.MakeScheduleUpLoad
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.MakeScheduleFragment
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.widget.PracticeNumberDialog

class MakeScheduleActivity :BaseActivity<MakeScheduleViewModel>() {
    companion object{
        /**
         * The selected day, counted 1 to 7. It is set from the pager's 0-based page plus one and
         * by setWeekStatus, and it lives in the companion object so it can be read without an
         * activity reference.
         */
        var CURRENT_DAY_OF_WEEK = 1
    }
    /**
     * Counts courseware entries across all days. It goes up by one per add and down by one per
     * removed match, and is shown as "N学时".
     */
    private var mTotalTime:Int = 0
    /**
     * Index i holds day i+1, as filled in initData. The dialog callback edits practiceNum on these
     * upload entries.
     */
    val tempCourseList = ArrayList<CourseUpload>()
    /**
     * Runs parallel to tempCourseList with the same day indexing. It holds per-day copies of the
     * CourseEvent objects, which are the data handed to the practice-count dialog.
     */
    val tempCourseTimeData = ArrayList<CourseTimeData>()
    /**
     * These three lists are indexed 0 to 6 in tab order, so one index addresses a day's highlight,
     * add checkbox and label together.
     */
    private lateinit var selectBgs : MutableList<View>
    private lateinit var selectAddBgs : MutableList<CheckBox>
    private lateinit var selectWeekText : MutableList<TextView>
    private var studentId:Int = 0
    override fun providerContentId(): Int {
        return R.layout.activity_make_schedule
    }

    override fun providerViewModel(): Class<MakeScheduleViewModel> {
        return MakeScheduleViewModel::class.java
    }

    override fun providerTitleView(): View {
        return tool_bar
    }

    override fun providerTitleRes(): Int {
        return R.string.make_schedule
    }

    @SuppressLint("SetTextI18n")
    fun resetData(){

        // The reset is broadcast to any "reset" subscribers before local state is cleared.
        LiveEventBus.get<String>("reset").post("reset")
        mTotalTime = 0
        tv_times_make_schedule.text = "${mTotalTime}学时"
        // Only the contents are cleared; the seven day entries stay so that index-based access in
        // dealData stays valid.
        tempCourseList.forEach { it.coursewares.clear() }
        tempCourseTimeData.forEach { it.courseEvent.clear() }

    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // When the extra is absent, studentId falls back to 0, and that 0 is then used in both the
        // load and upload requests.
        studentId = intent.getIntExtra("studentId",0)

        tool_bar.setBackgroundColor(Color.parseColor("#DEC563"))
        selectBgs = arrayOf(select_bg_week_one,select_bg_week_two,select_bg_week_three,select_bg_week_four,select_bg_week_five,select_bg_week_six,select_bg_week_seven).toMutableList()
        selectAddBgs = arrayOf(select_week_one,select_week_two,select_week_three,select_week_four,select_week_five,select_week_six,select_week_seven).toMutableList()
        selectWeekText = arrayOf(week_number_one,week_number_two,week_number_three,week_number_four,week_number_five,week_number_six,week_number_seven).toMutableList()

        // Clicking a cst_* tab switches to that day (index 0 to 6), while clicking a stroke_* view
        // toggles that day's add checkbox.
        val mClickListener = View.OnClickListener {

            when (it) {
                cst_one -> setWeekStatus(0)
                cst_two -> setWeekStatus(1)
                cst_three -> setWeekStatus(2)
                cst_four -> setWeekStatus(3)
                cst_five -> setWeekStatus(4)
                cst_six -> setWeekStatus(5)
                cst_seven -> setWeekStatus(6)
                stroke_week_one -> setSelectAddStatus(0)
                stroke_week_two -> setSelectAddStatus(1)
                stroke_week_three -> setSelectAddStatus(2)
                stroke_week_four -> setSelectAddStatus(3)
                stroke_week_five -> setSelectAddStatus(4)
                stroke_week_six -> setSelectAddStatus(5)
                stroke_week_seven -> setSelectAddStatus(6)
                load_schedule ->{
                    // Resetting first matters because dealData toggles: a replayed courseware that
                    // was already present on a day would otherwise be removed instead of added.
                    resetData()
                    mViewModel?.getTimetableOfLastWeek(studentId)
                }

            }
        }
        
        setOnClickListener(cst_one,cst_two,cst_three,cst_four,cst_five,cst_six,cst_seven,stroke_week_one,stroke_week_two,stroke_week_three,stroke_week_four,stroke_week_five,stroke_week_six,stroke_week_seven,load_schedule,clickListener = mClickListener)
        // Seven identical pages, one per day; an offscreen limit of 7 keeps all of them alive
        // while paging.
        val mFragments = mutableListOf<MakeScheduleFragment>()
        for (i in 1..7){
            mFragments.add(MakeScheduleFragment())
        }
        val mAdapter = MyFragmentAdapter(supportFragmentManager,mFragments)
        vp_make_schedule.offscreenPageLimit = 7
        vp_make_schedule.adapter = mAdapter
        CURRENT_DAY_OF_WEEK = vp_make_schedule.currentItem + 1

        
        val mActionClickListener = View.OnClickListener {

            when(it){
                tv_times_make_schedule ->{
                    // The dialog opens only if at least one day holds an event.
                    if (tempCourseTimeData.filter { courseTimeData->
                            courseTimeData.courseEvent.isNotEmpty() }.isEmpty()){
                        showToast("请选择课程")
                        return@OnClickListener
                    }
                    // The callback changes practiceNum on every entry with a matching coursewareId
                    // on every day, in both lists, so the upload data matches what the dialog
                    // shows. A decrement stops at 1, for example 2 becomes 1 and a further minus
                    // leaves it at 1.
                    val mPracticeNumberDialog = PracticeNumberDialog { coursewareId, plus ->
                        tempCourseList.forEach {courseUpload->
                            courseUpload.coursewares.forEach {courseware->
                                if (courseware.coursewareId == coursewareId){
                                    if (plus){
                                        courseware.practiceNum ++
                                    }else{
                                        if (courseware.practiceNum != 1){
                                            courseware.practiceNum --
                                        }
                                    }
                                }
                            }
                        }
                        tempCourseTimeData.forEach {courseTimeData->
                            courseTimeData.courseEvent.forEach {courseware->
                                if (courseware.coursewareId == coursewareId){
                                    if (plus){
                                        courseware.practiceNum ++
                                    }else{
                                        if (courseware.practiceNum != 1){
                                            courseware.practiceNum --
                                        }
                                    }
                                }
                            }
                        }

                    }
                    mPracticeNumberDialog.show(supportFragmentManager,"mPracticeNumberDialog")
                    logI("course-----"+tempCourseTimeData.size)
                    // The live list is passed in, not a snapshot, so the dialog sees the current
                    // picks.
                    mPracticeNumberDialog.setData(tempCourseTimeData)

                }
                reset_make_schedule ->{
                    resetData()
                    showToast("重置完成")
                }
                finish_make_schedule ->{
                    if (tempCourseList.filter { it.coursewares.isNotEmpty() }.isEmpty()){
                        showToast("请选择课程")
                        return@OnClickListener
                    }
                    // Only days with picks are sent. For example, picks on days 1 and 3 produce
                    // two CourseUpload entries with dayOfWeek 1 and 3.
                    val dayList = ArrayList<CourseUpload>()
                    tempCourseList.forEach {
                        if (it.coursewares.isNotEmpty()){
                            dayList.add(CourseUpload(it.dayOfWeek,it.coursewares))
                        }
                    }
                    val makeScheduleUpLoad = MakeScheduleUpLoad(studentId,dayList)
                    mViewModel?.makeTimetable(makeScheduleUpLoad)
                }
            }
        }
        setOnClickListener(tv_times_make_schedule,reset_make_schedule,finish_make_schedule,clickListener = mActionClickListener)
    }

    override fun initData() {
        super.initData()
        // Entries go in day order 1 to 7, because dealData reads day d at index d-1.
        tempCourseList.add(CourseUpload(1,ArrayList()))
        tempCourseList.add(CourseUpload(2,ArrayList()))
        tempCourseList.add(CourseUpload(3,ArrayList()))
        tempCourseList.add(CourseUpload(4,ArrayList()))
        tempCourseList.add(CourseUpload(5,ArrayList()))
        tempCourseList.add(CourseUpload(6,ArrayList()))
        tempCourseList.add(CourseUpload(7,ArrayList()))

        tempCourseTimeData.add(CourseTimeData(1,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(2,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(3,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(4,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(5,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(6,ArrayList()))
        tempCourseTimeData.add(CourseTimeData(7,ArrayList()))
    }

    // Toggles the courseware for the given day: removes it if already present, adds it otherwise.
    @SuppressLint("SetTextI18n")
    private fun dealData(index:Int, courseEvent: CourseEvent){
        val tempList = tempCourseList[index].coursewares
        val tempTimeList = tempCourseTimeData[index].courseEvent
        // Both match sets are computed before any removal, so the second branch below judges
        // tempTimeList by its state on entry.
        val sameCoursewares = tempList.filter {
            it.coursewareId == courseEvent.coursewareId
        }
        val sameCourseEvents = tempTimeList.filter {
            it.coursewareId == courseEvent.coursewareId
        }
        // If the courseware is already on this day, every match is removed from both lists, and
        // each removed upload entry lowers the total by one. Otherwise one upload entry is added
        // and the total rises by one.
        if (sameCoursewares.isNotEmpty()){
            val iterator = tempList.iterator()
            while (iterator.hasNext()){
                if (iterator.next().coursewareId == courseEvent.coursewareId){
                    mTotalTime--
                    iterator.remove()
                }
            }
            val timeIterator = tempTimeList.iterator()
            while (timeIterator.hasNext()){
                if (timeIterator.next().coursewareId == courseEvent.coursewareId){
                    timeIterator.remove()
                }
            }
        }else{
            mTotalTime++
            tempList.add(CourseWareUpload(courseEvent.coursewareType,courseEvent.coursewareId,courseEvent.practiceNum))
        }
        // When the pick was already present, the first branch has emptied these matches, so this
        // loop removes nothing and the net effect is removal. When it was absent from both lists,
        // a copy is added, so the first pick of id 5 on day 2 adds it (total 0 becomes 1) and a
        // second pick removes it (total back to 0).
        if (sameCourseEvents.isNotEmpty()){

            val timeIterator = tempTimeList.iterator()
            while (timeIterator.hasNext()){
                if (timeIterator.next().coursewareId == courseEvent.coursewareId){
                    timeIterator.remove()
                }
            }

        }else{
            // One posted event can be dealt into several days, so each day gets its own copy, and
            // dialog edits on one day do not write into the posted object.
            tempTimeList.add(courseEvent.copy())
        }
        tv_times_make_schedule.text = "${mTotalTime}学时"
    }

    override fun subscribeUi() {
        super.subscribeUi()

        LiveEventBus.get<CourseEvent>("course").observe(this, Observer {
            logI("course-----")
            // A loaded event goes only to the day where dayOfWeek equals index+1. A normal pick
            // goes to every checked day; for example, with days 1 and 4 checked it calls
            // dealData(0) and dealData(3).
            selectAddBgs.forEachIndexed { index, checkBox ->
                if (it.isLoadSchedule){
                    if (it.dayOfWeek == index + 1){
                        dealData(index,it)
                    }
                }else{
                    if (checkBox.isChecked){
                        dealData(index,it)

                    }
                }
            }

        })

        mViewModel?.makeTimetable?.observe(this,Observer {
            // A false result is ignored, and the screen stays open.
            if (it){
                showToast("制定完成")
                finish()
            }
        })

        mViewModel?.mLoadSchedule?.observe(this, Observer { schedule->
            if (schedule == null){
                return@Observer
            }
            // The "载入完成" toast shows whenever courseList is non-null, even if it is empty.
            schedule.courseList?.let { courseList ->
                courseList.forEach {
                    val weekDay = it.dayOfWeek
                    it.coursewareList.forEach {

                        // practiceNum starts at 1. The chord and beat suffix is added only when
                        // both are non-zero, so chord 3 with beat 4 gives "name 3弦 4".
                        val mCourseEvent = CourseEvent(weekDay,it.coursewareType,it.coursewareId,1,if (it.chord == 0 || it.beat == 0)it.coursewareName.toString() else "${it.coursewareName} ${it.chord}弦 ${it.beat}",true)
                        // Posting on the same channel routes replayed items through the "course"
                        // observer with isLoadSchedule set, so each one lands only on its own day.
                        LiveEventBus.get<CourseEvent>("course").post(mCourseEvent)
                    }
                }
                showToast("载入完成")
            }
        })

    }

    /**
     * Highlights the chosen tab and resets the others, then makes that day the only checked
     * add-day.
     */
    private fun setWeekStatus(week:Int){

        CURRENT_DAY_OF_WEEK = week + 1
        vp_make_schedule.currentItem = week
        selectBgs.forEach { it.visibility = View.GONE }
        selectWeekText.forEach { it.setTextColor(Color.parseColor("#231815")) }
        selectBgs[week].visibility = View.VISIBLE
        selectWeekText[week].setTextColor(Color.WHITE)
        selectAddBgs.forEach { it.isChecked = false }
        selectAddBgs[week].isChecked = true
    }

    private fun setSelectAddStatus(week: Int){
        // The current day's checkbox cannot be toggled here, so it stays checked while that tab is
        // shown.
        if (CURRENT_DAY_OF_WEEK != week+1){
            selectAddBgs[week].isChecked = !selectAddBgs[week].isChecked
        }
    }
}
