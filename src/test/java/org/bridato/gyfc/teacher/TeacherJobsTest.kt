/*
 * Runs each teacher task from a main-screen tab or a directly opened screen. The teacher,
 * students, plans and practice are set up first through TeacherTest's helpers, and each test
 * checks what the screen shows and what the Api returns afterwards. Screens are reached by tapping
 * a visible text or a view id and then following the activity the tap started. Results from a
 * picking screen are handed back through the Robolectric shadow. Weeks and months are worked out
 * from today's date, so those assertions follow whatever day the tests run on.
 */
package org.bridato.gyfc.teacher

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.AddGroup
import org.bridato.gyfc.bean.AddUpdateGroupUserId
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.mvvm.view.activity.EditPersonalMsgActivity
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity
import org.bridato.gyfc.mvvm.view.activity.SelectCourseTemplateActivity
import org.bridato.gyfc.mvvm.view.activity.StudentDetailsActivity
import org.bridato.gyfc.mvvm.view.activity.StudentGroupDetailsActivity
import org.bridato.gyfc.mvvm.view.activity.StudentGroupListActivity
import org.bridato.gyfc.mvvm.view.activity.StudentHistoryScoreActivity
import org.bridato.gyfc.mvvm.view.activity.StudentListActivity
import org.bridato.gyfc.mvvm.view.activity.StudyTimeActivity
import org.bridato.gyfc.mvvm.view.activity.TeacherLoginActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayExerciseActivity
import org.bridato.gyfc.util.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody as jsonBody

/** Each teacher job from its screen through the app's view model, model and Api to the stand-in and back. */
@Config(qualifiers = "h1600dp")
class TeacherJobsTest : TeacherTest() {

    /**
     * All visible texts of the teach tab's list, row by row: each student row gives its name, then
     * its two buttons.
     */
    private fun rows(main: Activity) = visibleTexts(main.findViewById(R.id.rv_teach_fragment_main))

    @Test
    fun teachTabListsMyStudents() {
        teacherWith("13700000001", "13700000002")
        // A third account logs in with the id of the 13900000002 account as its third argument,
        // and the tab still lists only the two students made with the teacher.
        login("13700000003", "1", login("13900000002", "2", store = false).userId.toString(), store = false)
        assertEquals(listOf("学员0001", "录入成绩", "制定课表", "学员0002", "录入成绩", "制定课表"), rows(mainTab(R.id.tv_main_teach)))
    }

    @Test
    fun scoreDialogScoresLastWeekShownInHistory() {
        // teacherWith returns the students it made, and the first is taken as li.
        val (li) = teacherWith("13700000001")
        // The first 录入成绩 button opens the score dialog for the first student, whose name the
        // dialog shows.
        tap(mainTab(R.id.tv_main_teach), "录入成绩")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("学员0001", dialog.findViewById<TextView>(R.id.name_dialog_score).text.toString())
        dialog.findViewById<EditText>(R.id.edt_dialog_score).setText("88")
        dialog.findViewById<View>(R.id.save_dialog_score).performClick()
        idle()
        assertEquals("评分成功", lastToast())
        // A score saved now appears in the history under last week, the week starting lastMonday.
        assertEquals("88", scoreOf(open(StudentHistoryScoreActivity::class.java, "studentId" to li.userId.toInt()), lastMonday))
    }

    @Test
    fun addStudentCopiesMyTeacherIdToTheClipboard() {
        teacherWith()
        val main = mainTab(R.id.tv_main_teach)
        // The add button opens a small menu. 添加学生 puts the teacher's user id in the clipboard's
        // first item and hides the menu.
        main.click(R.id.iv_add_fragment_main_teach)
        main.click(R.id.tv_add_student)
        assertEquals("ID已复制到粘贴板，发送给学生即可", lastToast())
        val clip = main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(teacher.userId.toString(), clip)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_add_dialog).visibility)
    }

    @Test
    fun studentDetailsShowThisAndNextWeeksPlanProgressAndHours() {
        val (li) = teacherWith("13700000001")
        // Plans day 1 with 203 and 220 and day 3 with 214, then records one practice of 203.
        makePlan(li, 1 to listOf(Triple(1, 203, 1), Triple(3, 220, 1)), 3 to listOf(Triple(2, 214, 1)))
        practise(li, 203, 1)
        val main = mainTab(R.id.tv_main_teach)
        tap(main, "学员0001")
        val details = follow(main, StudentDetailsActivity::class.java)
        // No score has been given, so last week reads 0.
        assertEquals(listOf("学员0001", "上周成绩：0"), listOf(details.text(R.id.name_student_details), details.text(R.id.last_week_results_student_details)))
        assertEquals("33.3%", details.text(R.id.percent_student_details))
        assertEquals("总学时：6", details.text(R.id.all_time_student_details))
        // The next-week total of 3 is the 2 of 周一 plus the 1 of 周三 asserted below.
        assertEquals("3", details.text(R.id.tv_total_time_next_week))
        // The current week shows only its first day until the open/close toggle is clicked; after
        // that 周三 appears too.
        assertEquals(listOf("周一", "弹挑1弦80速度，练习曲一，"), visibleTexts(details.findViewById(R.id.container_current_week_schedule)))
        details.click(R.id.tv_open_close_current_week_schedule)
        assertEquals(listOf("周一", "弹挑1弦80速度，练习曲一，", "周三", "茉莉花，"),
            visibleTexts(details.findViewById(R.id.container_current_week_schedule)))
        assertEquals(listOf("周一", "总学时：2", "弹挑1弦80速度，", "练习曲一，", "周三", "总学时：1", "茉莉花，"),
            visibleTexts(details.findViewById(R.id.ll_next_week_schedule)))
        // next week's chips: an exercise opens the exercise player by its own id, a course its content's video
        fun opens(chip: String) = tap(details.findViewById<View>(R.id.ll_next_week_schedule), chip)
            .let { shadowOf(details).nextStartedActivity.let { it.component!!.className to it.getStringExtra("id") } }
        assertEquals(VideoPlayExerciseActivity::class.java.name to "220", opens("练习曲一，"))
        assertEquals(VideoPlayActivity::class.java.name to "171", opens("弹挑1弦80速度，"))
    }

    @Test
    fun makeScheduleWithThePickersThenTheStudentsTeachTabShowsIt() {
        val (li) = teacherWith("13700000001")
        // the screen was left on Saturday before: it opens again on Monday, whose tick can't be taken off
        open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt()).apply { click(R.id.cst_six) }.finish()
        val main = mainTab(R.id.tv_main_teach)
        tap(main, "制定课表")
        val make = follow(main, MakeScheduleActivity::class.java)
        // Monday stays ticked when Wednesday is added, so the exercise and piece picked after that
        // go to both days, while 弹挑 at ♪=80 was picked with Monday alone.
        make.click(R.id.stroke_week_one)
        tap(make, "弹挑")
        tap(make, "♪=80")
        make.click(R.id.stroke_week_three)
        tap(make, "练习")
        tap(make, "练习曲")
        tap(make, "练习曲一")
        tap(make, "曲目教学")
        tap(make, "茉莉花")
        // Taps the second 茉莉花 shown on screen, index 1.
        tap(make, "茉莉花", 1)
        // 5学时 is one per day item: three on 周一 and two on 周三.
        assertEquals("5学时", make.text(R.id.tv_times_make_schedule))
        make.click(R.id.tv_times_make_schedule)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The first + raises the first item, 弹挑 on 周一, to 2 practices.
        tap(dialog, "+")
        assertEquals(listOf("练习次数", "周一已选课程", "弹挑 1弦 80", "-", "2", "+", "练习曲一", "-", "1", "+", "茉莉花", "-", "1", "+",
            "周三已选课程", "练习曲一", "-", "1", "+", "茉莉花", "-", "1", "+"), visibleTexts(dialog))
        make.click(R.id.finish_make_schedule)
        assertEquals("制定完成", lastToast())
        assertTrue(make.isFinishing)
        // The student's own teach tab shows the plan, with texts starting with 20 dropped before
        // comparing.
        assertEquals(listOf("周一", "弹挑1弦80速度，", "练习曲一，", "茉莉花，", "周三", "练习曲一，", "茉莉花，"),
            studentTab(li).filter { !it.startsWith("20") })
    }

    @Test
    fun makeScheduleLoadsLastWeekResetsAndRefusesAnEmptyPlan() {
        val (li) = teacherWith("13700000001")
        // Plans days 2 and 5, then moves time on a week, so that plan is last week's when the
        // screen opens.
        makePlan(li, 2 to listOf(Triple(1, 209, 1), Triple(3, 221, 1)), 5 to listOf(Triple(2, 212, 1)))
        weekPasses()
        val make = open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt())
        // With nothing picked, the hours button is refused with 请选择课程, and so is the finish button
        // later.
        make.click(R.id.tv_times_make_schedule)
        assertEquals("请选择课程", lastToast())
        make.click(R.id.load_schedule)
        assertEquals("载入完成", lastToast())
        // Loading last week gives 3 hours: two items on 周二 and one on 周五.
        assertEquals("3学时", make.text(R.id.tv_times_make_schedule))
        make.click(R.id.reset_make_schedule)
        assertEquals("重置完成", lastToast())
        assertEquals("0学时", make.text(R.id.tv_times_make_schedule))
        make.click(R.id.finish_make_schedule)
        assertEquals("请选择课程", lastToast())
        make.click(R.id.load_schedule)
        make.click(R.id.finish_make_schedule)
        assertEquals("制定完成", lastToast())
        // Once the reloaded plan is finished, it becomes the student's current timetable.
        assertEquals(listOf("周二", "按音3弦60速度，", "练习曲二，", "周五", "春江花月夜（上），"),
            studentTab(li).filter { !it.startsWith("20") })
    }

    /** The score a month card of the history shows for the week from [monday]. */
    private fun scoreOf(history: Activity, monday: LocalDate): String {
        val t = texts(history)
        // Cuts out the card of monday's month: the texts after its yyyy.MM 成绩 header, up to the
        // next header.
        val card = t.drop(t.indexOf(monday.format(DateTimeFormatter.ofPattern("yyyy.MM")) + " 成绩") + 1).takeWhile { !it.endsWith(" 成绩") }
        // Returns the card entry at the week's position among the labels containing '-'. That
        // entry is the score as long as the card lists its scores first, in the same order as the
        // week labels.
        return card[card.filter { it.contains('-') }.indexOfFirst { it.startsWith(monday.format(DateTimeFormatter.ofPattern("MM.dd"))) }]
    }

    /**
     * The Monday of the previous ISO week: nine days back on a Wednesday, thirteen on a Sunday.
     */
    private val lastMonday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1)

    @Test
    fun historyScoresByMonth() {
        val (li) = teacherWith("13700000001")
        fun score(s: String) = api.teacherScore(mapOf("score" to s, "userId" to li.userId.toString()).toRequestBody()).blockingFirst()
        score("70")
        // The 70 is given before a week passes, so it lands two weeks back, and the 80 lands last
        // week.
        weekPasses()
        score("80")
        val details = open(StudentDetailsActivity::class.java, "studentId" to li.userId.toInt())
        assertEquals("上周成绩：80", details.text(R.id.last_week_results_student_details))
        details.click(R.id.View_past_result_student_details)
        val history = follow(details, StudentHistoryScoreActivity::class.java)
        // The expected headers cover every month from the current one back to the month of the
        // Monday two weeks ago, newest first. If that Monday falls in last month, there are two
        // headers.
        val months = generateSequence(YearMonth.now()) { it.minusMonths(1) }.takeWhile { !it.isBefore(YearMonth.from(lastMonday.minusWeeks(1))) }
        assertEquals(months.map { it.format(DateTimeFormatter.ofPattern("yyyy.MM")) + " 成绩" }.toList(), texts(history).filter { it.endsWith(" 成绩") })
        assertEquals("80", scoreOf(history, lastMonday))
        assertEquals("70", scoreOf(history, lastMonday.minusWeeks(1)))
    }

    @Test
    fun studyTimeOfTheStudentFromTheDetails() {
        val (li) = teacherWith("13700000001")
        makePlan(li, 1 to listOf(Triple(1, 203, 1), Triple(3, 220, 1)))
        practise(li, 203, 1)
        val details = open(StudentDetailsActivity::class.java, "studentId" to li.userId.toInt())
        details.click(R.id.all_time_student_details)
        val time = follow(details, StudyTimeActivity::class.java)
        // One practice of one planned course gives 1.0 hours in the total and in tv_right_time,
        // and 0.0 in tv_practice_time.
        assertEquals("1.0学时", time.text(R.id.tv_all_time))
        assertEquals("1.0学时", time.text(R.id.tv_right_time))
        assertEquals("0.0学时", time.text(R.id.tv_practice_time))
    }

    /**
     * Creates a group by posting AddGroup as JSON with an empty second field; each member id is
     * narrowed to Int.
     */
    private fun addGroup(name: String, vararg ids: Long) = api.addOrUpdate(Gson().toJson(AddGroup(name, "",
        ArrayList(ids.map { AddUpdateGroupUserId(it.toInt()) }))).jsonBody("application/json".toMediaType())).blockingFirst()

    /** Drags the list up past its end, as a user asks for more. */
    private fun pullUp(list: Activity) {
        val layout = list.findViewById<View>(R.id.refresh_student_group_list_activity)
        // All four events share one time. Down at 900, moves to 800 and then 300, and up at 300
        // make a 600-pixel upward drag, dispatched so the layout's interception runs.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 800f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        idle()
    }

    /**
     * Group row texts without each row's 制定课表 button.
     */
    private fun groups(list: Activity) = visibleTexts(list.findViewById(R.id.rv_student_group_list_activity)).filter { it != "制定课表" }

    @Test
    fun studentGroupsListWithPagingCreateEditDelete() {
        teacherWith("13700000001", "13700000002")
        // Ten empty groups fill the first page, so a group made later only shows after pulling up.
        repeat(10) { addGroup("班$it") }
        val main = mainTab(R.id.tv_main_teach)
        main.click(R.id.iv_add_fragment_main_teach)
        main.click(R.id.tv_student_group)
        val listScreen = start(StudentGroupListActivity::class.java, shadowOf(main).nextStartedActivity)
        val list = listScreen.get()
        val firstPage = (0..9).map { "班$it（0）" }
        assertEquals(firstPage, groups(list))
        list.click(R.id.add_student_group_list_activity)
        val add = follow(list, StudentGroupDetailsActivity::class.java)
        add.findViewById<EditText>(R.id.edt_label_name).setText("周末班")
        add.findViewById<EditText>(R.id.edt_group_desc).setText("初级")
        add.click(R.id.tv_add_user)
        // The pick screen is started for a result, and its result code and intent are handed back
        // to the group screen by hand.
        val request = shadowOf(add).nextStartedActivityForResult
        val pick = start(StudentListActivity::class.java, request.intent).get()
        tap(pick, "学员0001")
        tap(pick, "学员0002")
        pick.click(R.id.save_student_details)
        shadowOf(add).receiveResult(request.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        idle()
        add.click(R.id.save_student_details)
        assertTrue(add.isFinishing)
        // After a pause and resume, the list still shows just the first page; the new group and
        // its member line come with the next page.
        listScreen.pause().resume().also { idle() }
        assertEquals(firstPage, groups(list))
        pullUp(list)
        assertEquals(firstPage + listOf("周末班（2）", "学员0001，学员0002"), groups(list))

        tap(list, "周末班（2）")
        val edit = follow(list, StudentGroupDetailsActivity::class.java)
        assertEquals(listOf("周末班", "初级"), listOf(edit.text(R.id.edt_label_name), edit.text(R.id.edt_group_desc)))
        edit.findViewById<EditText>(R.id.edt_label_name).setText("周末提高班")
        edit.findViewById<EditText>(R.id.edt_group_desc).setText("中级")
        edit.click(R.id.save_student_details)
        assertTrue(edit.isFinishing)
        listScreen.pause().resume().also { idle() }
        pullUp(list)
        // The renamed group keeps its place as the eleventh row, index 10.
        assertEquals("周末提高班（2）", groups(list)[10])

        tap(list, "周末提高班（2）")
        val delete = follow(list, StudentGroupDetailsActivity::class.java)
        delete.click(R.id.delete_student_details)
        assertTrue(delete.isFinishing)
        listScreen.pause().resume().also { idle() }
        pullUp(list)
        // After the delete, pulling up adds nothing, and only the ten first groups remain.
        assertEquals(firstPage, groups(list))
    }

    @Test
    fun courseTemplateAppliedToAGroupBecomesEachMembersTimetable() {
        // Both students go in one group, and a template applied to the group must give each the
        // same timetable.
        val (li, wang) = teacherWith("13700000001", "13700000002")
        addGroup("周末班", li.userId, wang.userId)
        val list = start(StudentGroupListActivity::class.java).get()
        tap(list, "制定课表")
        val select = follow(list, SelectCourseTemplateActivity::class.java)
        select.click(R.id.save_course_template)
        // Saving with no template chosen is refused.
        assertEquals("请选择课程模板", lastToast())
        tap(select, "入门周计划")
        select.click(R.id.save_course_template)
        assertEquals("设定成功", lastToast())
        assertTrue(select.isFinishing)
        for (student in listOf(li, wang)) {
            assertEquals(listOf("周一", "弹挑1弦60速度，", "练习曲一，", "周三", "茉莉花，", "D调音阶，", "周五", "按音3弦60速度，"),
                studentTab(student).filter { !it.startsWith("20") })
        }
    }

    @Test
    fun mineTabShowsProfileAndPoints() {
        teacherWith()
        // After three practices of 220, the mine tab shows 1 point.
        practise(teacher, 220, 3)
        val main = mainTab(R.id.tv_main_mine)
        assertEquals("老师0001", main.text(R.id.tv_user_name))
        assertEquals("1", main.text(R.id.tv_integral))
    }

    @Test
    fun mineTabChangesTheAvatar() {
        teacherWith()
        // Read access to storage is granted before the avatar dialog is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = mainTab(R.id.tv_main_mine)
        main.click(R.id.iv_mine_avatar)
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择")
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A three-byte temp file comes back as the pick's result through its file Uri.
        val photo = File.createTempFile("face", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        await { lastToast() == "更新头像成功" }
        val avatar = api.getUserInfo().blockingFirst().data!!.avatarUrl
        // The uploaded avatar's URL lies under the server's /oss/ path, and the stored user holds
        // the same URL.
        assertTrue(avatar, avatar.startsWith(server.host() + "/oss/"))
        assertEquals(avatar, UserUtils.instance.getUserInfo()!!.avatarUrl)

        // a picture the gallery gives no path column for uploads nothing
        val noPath = Uri.parse("content://media/external/images/media/8")
        // This cursor finds a first row but reports -1 for every column, so no file path can be
        // read from it.
        shadowOf(main.contentResolver).setCursor(noPath, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String?) = -1
            override fun close() {}
        })
        main.click(R.id.iv_mine_avatar)
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(noPath))
        idle()
        assertEquals(main.getString(R.string.get_image_path_error), lastToast())
        // Only the error toast shows, and the stored avatar stays the one uploaded before.
        assertEquals(avatar, UserUtils.instance.getUserInfo()!!.avatarUrl)
    }

    @Test
    fun mineTabEditsAndLogsOutToTheTeacherLogin() {
        teacherWith()
        val main = mainTab(R.id.tv_main_mine)
        main.click(R.id.tv_edit_user)
        val edit = follow(main, EditPersonalMsgActivity::class.java)
        val fields = listOf(R.id.et_name, R.id.et_id_card, R.id.et_bank_card)
        val mine = listOf("王老师", "110101199001011234", "6222020200112233445")
        fields.zip(mine).forEach { (id, text) -> edit.findViewById<EditText>(id).setText(text) }
        edit.click(R.id.btn_sure)
        assertEquals("更新成功", lastToast())
        // a teacher's real name, ID card and bank card are saved, and the screen shows them again
        main.click(R.id.tv_edit_user)
        val again = follow(main, EditPersonalMsgActivity::class.java)
        assertEquals(mine, fields.map { again.text(it) })
        // Logging out starts TeacherLoginActivity, finishes the main screen and clears the stored
        // user.
        main.click(R.id.tv_logout)
        assertEquals(TeacherLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertNull(UserUtils.instance.getUserInfo())
    }
}
