/*
 * Robolectric tests drive the teacher screens against the test server through the helpers of
 * TeacherTest. Each test logs users in (teacherWith, or the login screen itself), opens a screen
 * with intent extras, and taps views by the text they show. It then checks the outcome in one of
 * three places: the schedule screen's tempCourseList (through plan), the texts left visible, or
 * the data read back through the app's Api. Activities started for a result are launched by hand
 * from the captured intent, and their result is handed back with receiveResult.
 */
package org.bridato.gyfc.teacher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.AddGroup
import org.bridato.gyfc.bean.AddUpdateGroupUserId
import org.bridato.gyfc.bean.User
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.MakeScheduleActivity
import org.bridato.gyfc.mvvm.view.activity.StudentGroupDetailsActivity
import org.bridato.gyfc.mvvm.view.activity.StudentGroupListActivity
import org.bridato.gyfc.mvvm.view.activity.StudentListActivity
import org.bridato.gyfc.mvvm.view.activity.TeacherLoginActivity
import org.bridato.gyfc.mvvm.view.fragment.StudentMineFragment
import org.bridato.gyfc.mvvm.view.fragment.TeacherMineFragment
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.StudentTeachFragment
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.TeacherTeachFragment
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The rules the teacher jobs rest on: the role choosing the tabs, the timetable built from the picks, a group's members. */
class TeacherRulesTest : TeacherTest() {

    /**
     * The fragment classes at pager positions 1 and 4 are taken as the teach and mine tabs, so the
     * role test below depends on those positions.
     */
    private fun tabs(main: MainActivity) = (main.findViewById<ViewPager>(R.id.vp_ns_main).adapter as FragmentPagerAdapter)
        .let { listOf(it.getItem(1).javaClass, it.getItem(4).javaClass) }

    @Test
    fun theRoleStoredAtLoginChoosesTheTeachAndMineTabs() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(TeacherLoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        login.click(R.id.iv_send_code)
        // The code is read from the server for the phone the send-code tap just used, so that tap
        // must come first.
        login.findViewById<EditText>(R.id.et_code).setText(server.lastCode("13900000001"))
        login.click(R.id.tv_agreement_tip)
        login.click(R.id.btn_login)
        // Logging in through this screen stores loginType 2, the same role teacherWith passes for
        // the teacher.
        assertEquals(2, UserUtils.instance.getUserInfo()!!.loginType)
        assertEquals(listOf(TeacherTeachFragment::class.java, TeacherMineFragment::class.java),
            tabs(follow(login, MainActivity::class.java)))
        // The stored teacher is cleared before a second login without a role; the student
        // fragments are then expected at the same pager positions.
        UserUtils.instance.clearUserInfo()
        login("13700000001")
        assertEquals(listOf(StudentTeachFragment::class.java, StudentMineFragment::class.java),
            tabs(start(MainActivity::class.java).get()))
    }

    /** What the screen would save: day to (course id, practice count). */
    private fun plan(make: MakeScheduleActivity) =
        make.tempCourseList.filter { it.coursewares.isNotEmpty() }.associate { d -> d.dayOfWeek to d.coursewares.map { it.coursewareId to it.practiceNum } }

    @Test
    fun aPickGoesToEveryTickedDayAndAgainTakesItOff() {
        val (li) = teacherWith("13700000001")
        val make = open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt())
        make.click(R.id.cst_two)
        make.click(R.id.stroke_week_two)
        make.click(R.id.stroke_week_four)
        make.click(R.id.stroke_week_six)
        // Skill, item and then beat picks course 209 once for each ticked day (2, 4 and 6), so the
        // hour count reads 3.
        tap(make, "左手技巧")
        tap(make, "按音")
        tap(make, "♪=60")
        assertEquals(mapOf(2 to listOf(209 to 1), 4 to listOf(209 to 1), 6 to listOf(209 to 1)), plan(make))
        assertEquals("3学时", make.text(R.id.tv_times_make_schedule))
        // Day six is unticked before the second tap on the same beat, so that tap takes course 209
        // off days 2 and 4 only, and 3 hours become 1.
        make.click(R.id.stroke_week_six)
        tap(make, "♪=60")
        assertEquals(mapOf(6 to listOf(209 to 1)), plan(make))
        assertEquals("1学时", make.text(R.id.tv_times_make_schedule))
    }

    @Test
    fun practiceCountsChangeOnEveryDayOfTheCourseAndStayAtLeastOne() {
        val (li) = teacherWith("13700000001")
        val make = open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt())
        // Only Wednesday is clicked, yet the expected plan below also holds day 1.
        make.click(R.id.stroke_week_three)
        tap(make, "练习")
        tap(make, "音阶练习")
        tap(make, "G调音阶")
        make.click(R.id.tv_times_make_schedule)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The first "-" is on Monday's row and leaves the count at 1; the two "+" taps are on
        // Wednesday's row (nth 1) and raise it to 3. Both rows then show 3, so a change on one row
        // applies to every day holding the course.
        tap(dialog, "-")
        tap(dialog, "+", 1)
        tap(dialog, "+", 1)
        assertEquals(listOf("练习次数", "周一已选课程", "G调音阶", "-", "3", "+", "周三已选课程", "G调音阶", "-", "3", "+"),
            visibleTexts(dialog))
        assertEquals(mapOf(1 to listOf(224 to 3), 3 to listOf(224 to 3)), plan(make))
    }

    @Test
    fun lastWeekLoadsEachCourseOnItsOwnDayWhateverIsTicked() {
        val (li) = teacherWith("13700000001")
        // Each triple is (type, course id, practice count): course 209 on day 2 with count 2, and
        // courses 224 and 214 on day 7.
        makePlan(li, 2 to listOf(Triple(1, 209, 2)), 7 to listOf(Triple(3, 224, 1), Triple(2, 214, 3)))
        // weekPasses moves the stored plan back one week, which makes it last week's timetable for
        // the load button.
        weekPasses()
        val make = open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt())
        make.click(R.id.stroke_week_four)
        tap(make, "弹挑")
        tap(make, "♪=80")
        // After loading, the Thursday pick made above is gone, each course sits on its stored day,
        // and every count is 1 rather than the stored 2 or 3.
        make.click(R.id.load_schedule)
        assertEquals(mapOf(2 to listOf(209 to 1), 7 to listOf(224 to 1, 214 to 1)), plan(make))
    }

    @Test
    fun groupMembersAreTheCheckedStudentsOfThePicker() {
        val (li, wang, zhao) = teacherWith("13700000001", "13700000002", "13700000003")
        // The group is created through the Api with Li and Wang as members; Zhao stays out.
        api.addOrUpdate(Gson().toJson(AddGroup("周末班", "", arrayListOf(AddUpdateGroupUserId(li.userId.toInt()),
            AddUpdateGroupUserId(wang.userId.toInt())))).toRequestBody("application/json".toMediaType())).blockingFirst()
        // Only one group exists, so the first row of the list is the group just made.
        val classId = api.getStudentGroupList(mapOf("pageSize" to "10").toRequestBody2()).blockingFirst().data!!.dataList[0].id
        val details = open(StudentGroupDetailsActivity::class.java, "classId" to classId)
        details.click(R.id.tv_add_user)
        // The picker is started by hand from the captured request, so its result has to be
        // delivered back by hand below.
        val request = shadowOf(details).nextStartedActivityForResult
        val pick = start(StudentListActivity::class.java, request.intent).get()
        // Rows follow the order Li, Wang, Zhao; the current members come up checked.
        assertEquals(listOf(true, true, false), pick.findViewById<RecyclerView>(R.id.rv_user_list)
            .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.cb_item_student_list).isChecked } })
        // Tapping Wang's row unchecks him and tapping Zhao's row checks her, leaving Li and Zhao.
        tap(pick, "学员0002")
        tap(pick, "学员0003")
        pick.click(R.id.save_student_details)
        shadowOf(details).receiveResult(request.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        idle()
        assertEquals(listOf("学员0001", "学员0003"), visibleTexts(details.findViewById(R.id.rv_user_list)))
        assertEquals("添加成员（2）", details.text(R.id.add_user))
        // the picker opens again on the members shown now; a result naming one of them twice,
        // unchecked, takes that member off once
        details.click(R.id.tv_add_user)
        val again = shadowOf(details).nextStartedActivityForResult
        assertEquals(listOf(li.userId.toInt(), zhao.userId.toInt()), again.intent.getIntegerArrayListExtra("user_list_id"))
        val off = User(zhao.userId.toInt(), "学员0003", "", false)
        // The result code is RESULT_CANCELED, yet the list still shrinks below, so the screen
        // reads the returned users whatever the code is.
        shadowOf(details).receiveResult(again.intent, Activity.RESULT_CANCELED, Intent().putExtra("users", arrayListOf(off, off)))
        idle()
        assertEquals(listOf("学员0001"), visibleTexts(details.findViewById(R.id.rv_user_list)))
        // Reading the group back from the server after saving shows that the save sends the list
        // currently shown.
        details.click(R.id.save_student_details)
        val group = api.getStudentGroupDetails(mapOf("classId" to classId).toRequestBody2()).blockingFirst().data!!
        assertEquals(listOf(li.userId.toInt()), group.userList.map { it.userId })
    }

    @Test
    fun deletingTheLastGroupEmptiesTheListShownAgain() {
        teacherWith()
        // A group with no members is listed with a member count of 0, which is the text tapped
        // below.
        api.addOrUpdate(Gson().toJson(AddGroup("周末班", "", arrayListOf())).toRequestBody("application/json".toMediaType())).blockingFirst()
        val listScreen = start(StudentGroupListActivity::class.java)
        tap(listScreen.get(), "周末班（0）")
        follow(listScreen.get(), StudentGroupDetailsActivity::class.java).click(R.id.delete_student_details)
        // Pausing and resuming the list screen makes it load again; after the delete, the reloaded
        // list must hold no rows.
        listScreen.pause().resume().also { idle() }
        assertEquals(emptyList<String>(), visibleTexts(listScreen.get().findViewById(R.id.rv_student_group_list_activity)))
    }

    /** A skill's beats stay with it when its reply comes after another skill was tapped. */
    @Test
    @Config(qualifiers = "h1500dp")
    fun beatsOfASkillStayWithItsOwnItem() {
        val (li) = teacherWith("13700000001")
        val make = open(MakeScheduleActivity::class.java, "studentId" to li.userId.toInt())
        // Both skills are clicked before any idle, so both replies are pending at once; tap()
        // would idle after each click and hide the race.
        for (skill in listOf("弹挑", "轮指")) {
            var v: View = find(make.window.decorView, skill)
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }
        idle()
        tap(make, "轮指")
        val beats = visibleTexts(make.findViewById(R.id.rv_right_select_skill_fragment))
        // ♪=80 is a beat of 弹挑, so it must not show once 轮指 is selected; the list is printed if
        // the check fails.
        assertTrue(beats.toString(), "♪=72" in beats && "♪=80" !in beats)
    }
}
