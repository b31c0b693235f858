/*
 * Shows one student's detail screen. It reads a student id from the launching intent and asks the
 * view model for that student's details on each resume. It redraws the header, the progress bar
 * and both weekly schedules whenever the observed details change. The current-week courses are
 * cached in mCourseOfCurrWeek, and isOpen holds the expand state, so the toggle button and the
 * observer share both and redraw the list the same way. Next-week courseware is shown as clickable
 * chips that open a player, and several buttons pass the same student id on to other screens.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CourseOfCurrWeek
import org.bridato.gyfc.bean.CourseOfNextWeek
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.MakeScheduleViewModel
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.widget.FlowLayout

class StudentDetailsActivity : BaseActivity<MakeScheduleViewModel>() {
    override fun providerViewModel(): Class<MakeScheduleViewModel> = MakeScheduleViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_student_details

    override fun providerTitleView(): View? = findViewById<View>(R.id.tool_bar)

    private var studentId = 0

    /**
     * Requesting here rather than once means that coming back from any launched screen reloads the
     * details. The result arrives through studentDetails, which is observed in subscribeUi.
     */
    override fun onResume() {
        super.onResume()
        mViewModel?.getStudentDetail(studentId)
    }

    override fun initView() {
        super.initView()
        // A missing extra gives 0, and that 0 is then requested and forwarded to every screen
        // opened from here.
        studentId = intent.getIntExtra("studentId", 0)
        findViewById<View>(R.id.tool_bar).background = null
        findViewById<View>(R.id.view_line_title_bar).visibility=View.GONE
        findViewById<TextView>(R.id.tv_open_close_current_week_schedule).setOnClickListener {
            // The label is picked from the state before it flips: when collapsed (isOpen false) it
            // becomes 收起 and all days are drawn. The flag flips last, so later observer redraws
            // keep the chosen state.
            findViewById<TextView>(R.id.tv_open_close_current_week_schedule).text = if (isOpen) "展开" else "收起"
            dealCurrentWeek(!isOpen, mCourseOfCurrWeek)
            isOpen = !isOpen
        }
        findViewById<TextView>(R.id.tv_make_next_week_schedule).setOnClickListener {
            jumpToActivity(MakeScheduleActivity::class.java, Bundle().apply {
                putInt("studentId", studentId)
            })
        }
        findViewById<TextView>(R.id.View_past_result_student_details2).setOnClickListener {
            jumpToActivity(StudentHistoryScoreActivity::class.java, Bundle().apply {
                putInt("studentId", studentId)
            })
        }
        findViewById<TextView>(R.id.View_past_result_student_details).setOnClickListener {
            // Delegates to the other history button, so both open the same screen with the same
            // extras.
            findViewById<TextView>(R.id.View_past_result_student_details2).performClick()
        }
        findViewById<TextView>(R.id.all_time_student_details).setOnClickListener {
            jumpToActivity(StudyTimeActivity::class.java, Bundle().apply {
                // This screen receives the id under the key userId and as a String, unlike the Int
                // studentId passed to the others.
                putString("userId",studentId.toString())
            })
        }
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Holds the latest current-week list so the toggle can redraw without a new request. It is
     * cleared and refilled on each update.
     */
    private var mCourseOfCurrWeek = ArrayList<CourseOfCurrWeek>()
    private var isOpen = false
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.studentDetails?.observe(this, Observer {
            GlideUtils.loadImageCircle(MyApplication.getInstance(), it.avatarUrl, findViewById<ImageView>(R.id.head_student_details))
            findViewById<TextView>(R.id.name_student_details).text = it.nickname
            findViewById<TextView>(R.id.last_week_results_student_details).text = "上周成绩：${it.scoreOfLastWeek}"
            // Shows the sum of both weeks, e.g. 3 hours this week and 2 next week give a total of
            // 5.
            findViewById<TextView>(R.id.all_time_student_details).text = "总学时：${it.totalClassHourOfCurrWeek + it.totalClassHourOfNextWeek}"
            findViewById<TextView>(R.id.age_student_details).text = getSpannableString("年龄：")
            findViewById<TextView>(R.id.qin_age_student_details).text = getSpannableString("琴龄：")
            // A gender of 1 shows 男; any other value, including 0, shows 女.
            findViewById<TextView>(R.id.sex_student_details).text = getSpannableString("性别：${if (it.gender == 1) "男" else "女"}")

            findViewById<TextView>(R.id.tv_total_time_next_week).text = "${it.totalClassHourOfNextWeek}"
            // toInt drops any fraction for the bar, while the percentage text below shows the raw
            // value.
            findViewById<ProgressBar>(R.id.pb_student_details).progress = it.progressOfCurrWeek.toInt()
            findViewById<TextView>(R.id.percent_student_details).text = "${it.progressOfCurrWeek}%"

            mCourseOfCurrWeek.clear()
            mCourseOfCurrWeek.addAll(it.courseListOfCurrWeek)
            // Redraws with the current toggle state, so an update that arrives while expanded
            // stays expanded.
            dealCurrentWeek(isOpen, mCourseOfCurrWeek)
            dealNextWeek(it.courseListOfNextWeek)
        })
    }

    /**
     * Rebuilds the next-week container from scratch, with one row per day holding its label, total
     * hours and a FlowLayout of courseware chips. Clearing first keeps repeated updates from
     * stacking duplicate rows.
     */
    private fun dealNextWeek(courseListOfNextWeek: List<CourseOfNextWeek>) {
        findViewById<LinearLayout>(R.id.ll_next_week_schedule).removeAllViews()
        courseListOfNextWeek.forEachIndexed { index, courseOfNextWeek ->
            LayoutInflater.from(this).inflate(R.layout.item_next_week_schedule, null).apply {
                // Inside apply the inflated row is the receiver, so these lookups search that row,
                // not the activity.
                val tv_week = findViewById<TextView>(R.id.tv_week_next)
                val tv_total = findViewById<TextView>(R.id.tv_total_next)
                val content = findViewById<FlowLayout>(R.id.content_next)
                tv_week.text = courseOfNextWeek.dayOfWeekDesc
                tv_total.text = "总学时：${courseOfNextWeek.totalClassHour}"
                courseOfNextWeek.coursewareList.forEach { courseware ->
                    val tv = LayoutInflater.from(this@StudentDetailsActivity).inflate(R.layout.item_schedule_flow_layout, null) as TextView
                    // A chord of 0 shows only the name. Otherwise chord and beat are appended,
                    // e.g. name X, chord 3, beat 60 gives X3弦60速度，. Each chip ends with a comma so
                    // the row reads as a list.
                    if (courseware.chord == 0) {
                        tv.text = "${courseware.coursewareName}，"
                    } else {
                        tv.text = "${courseware.coursewareName}${courseware.chord}弦${courseware.beat}速度，"
                    }
                    tv.setOnClickListener {
                        // An exercise (type 3) opens in the exercise player by its coursewareId.
                        if (courseware.coursewareType == 3) {
                            jumpToActivity(VideoPlayExerciseActivity::class.java, Bundle().apply {
                                putString("id", courseware.coursewareId.toString())
                                putInt("recommendComplexity", 0)
                            })
                        } else {
                            // Other types open the video player by categoryContentId instead of
                            // coursewareId, with complexity and type both left at 0.
                            jumpVideoDetails(courseware.categoryContentId.toString())
                        }
                    }
                    content.addView(tv)
                }
                this@StudentDetailsActivity.findViewById<LinearLayout>(R.id.ll_next_week_schedule).run {
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The row was inflated without a parent, so it gets full-width, wrap-height
                    // params here when added.
                    this.addView(this@apply, layoutParams)
                }
            }
        }
    }

    /**
     * An empty list leaves the container empty. When collapsed, only the first day is drawn, with
     * size 1, so that row counts as last and hides its connector lines. When expanded, every day
     * is drawn.
     */
    private fun dealCurrentWeek(isOpen: Boolean, courseListOfCurrWeek: List<CourseOfCurrWeek>) {
        findViewById<LinearLayout>(R.id.container_current_week_schedule).removeAllViews()
        if (courseListOfCurrWeek.isEmpty()) {
            return
        }
        if (isOpen) {
            courseListOfCurrWeek.forEachIndexed { index, courseOfCurrWeek ->
                setCurrentWeekView(courseOfCurrWeek, index, courseListOfCurrWeek.size)
            }
        } else {
            setCurrentWeekView(courseListOfCurrWeek[0], 0, 1)
        }
    }

    private fun setCurrentWeekView(courseOfCurrWeek: CourseOfCurrWeek, index: Int, size: Int) {
        LayoutInflater.from(this).inflate(R.layout.item_current_week_schedule, null).apply {
            val line1 = findViewById<View>(R.id.line_h1_week)
            val line2 = findViewById<View>(R.id.line_h2_week)
            val tv_week = findViewById<TextView>(R.id.tv_week)
            val content_week = findViewById<TextView>(R.id.content_wee)
            // Only the last row hides its two divider lines, e.g. with 4 days only index 3 hides
            // them.
            if (index == size - 1) {
                line1.visibility = View.GONE
                line2.visibility = View.GONE
            }
            tv_week.text = courseOfCurrWeek.dayOfWeekDesc
            // Joins the whole day into one plain text, in the same format as the next-week chips
            // but not clickable.
            StringBuilder().run {
                courseOfCurrWeek.coursewareList.forEach {
                    if (it.chord == 0) {
                        append("${it.coursewareName}，")
                    } else {
                        append("${it.coursewareName}${it.chord}弦${it.beat}速度，")
                    }
                }
                content_week.text = this.toString()
            }
            this@StudentDetailsActivity.findViewById<LinearLayout>(R.id.container_current_week_schedule).run {
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                this.addView(this@apply, layoutParams)
            }
        }
    }

    // Colors the three-character label prefix
    private fun getSpannableString(str: String): SpannableString {
        val ss = SpannableString(str)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#231815"))
        // The span covers indices 0 to 3, so str needs at least three characters or setSpan
        // throws. Each caller starts with a three-character label.
        ss.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }


    /**
     * The only caller passes just the id, so type and recommendComplexity fall back to 0.
     */
    private fun jumpVideoDetails(id: String, recommendComplexity: Int = 0, type: Int = 0) {
        jumpToActivity(VideoPlayActivity::class.java, Bundle().apply {
            putString("id", id)
            putInt("type", type)
            putInt("recommendComplexity", recommendComplexity)
        })

    }


}
