package org.bridato.gyfc.teacher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.bridato.gyfc.AppTest
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CourseUpload
import org.bridato.gyfc.bean.CourseWareUpload
import org.bridato.gyfc.bean.MakeScheduleUpLoad
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.util.UserUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.ZoneId

/** A logged-in teacher with students bound by the teacher id they typed at login, and the teacher's screens. */
abstract class TeacherTest : AppTest() {
    lateinit var teacher: UserInfo
    val api get() = HttpRepository.instance.apiClass

    /** Logs in a teacher (the stored user) and a student for each phone, bound to that teacher. */
    fun teacherWith(vararg phones: String): List<UserInfo> {
        teacher = login("13900000001", "2")
        return phones.map { login(it, "1", teacher.userId.toString(), store = false) }
    }

    fun <T> asUser(user: UserInfo, block: () -> T): T {
        val before = UserUtils.instance.getUserInfo()
        UserUtils.instance.saveUserInfo(user)
        return try { block() } finally { UserUtils.instance.saveUserInfo(before) }
    }

    fun mainTab(tab: Int): MainActivity = start(MainActivity::class.java).get().also { it.click(tab) }

    fun <A : Activity> open(cls: Class<A>, vararg extras: Pair<String, Any>): A =
        start(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply {
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
        }).get()

    /** Starts the activity the screen started last, as Android would. */
    fun <A : Activity> follow(from: Activity, cls: Class<A>): A {
        val next = shadowOf(from).nextStartedActivity
        require(next?.component?.className == cls.name) { "started ${next?.component?.className}" }
        return start(cls, next).get()
    }

    fun texts(activity: Activity) = visibleTexts(activity.window.decorView)

    /** The [nth] visible view under [root] showing exactly [text]. */
    fun find(root: View, text: String, nth: Int = 0): View =
        all(root).filter { it is TextView && it.text.toString() == text }.getOrNull(nth)
            ?: error("no '$text' in ${visibleTexts(root)}")

    private fun all(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
    else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Taps what shows [text]: the view itself or the row holding it. */
    fun tap(root: View, text: String, nth: Int = 0) {
        var v: View? = find(root, text, nth)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    fun tap(activity: Activity, text: String, nth: Int = 0) = tap(activity.window.decorView, text, nth)

    /** Runs the main looper until [done], while other threads (uploads) work. */
    fun await(done: () -> Boolean) {
        repeat(400) { if (done()) return; Thread.sleep(25); idle() }
        error("timed out")
    }

    /** The teacher's timetable for [student], through the app's Api: day to (type, course id, practice count). */
    fun makePlan(student: UserInfo, vararg days: Pair<Int, List<Triple<Int, Int, Int>>>) {
        val plan = MakeScheduleUpLoad(student.userId.toInt(), ArrayList(days.map { (day, wares) ->
            CourseUpload(day, ArrayList(wares.map { CourseWareUpload(it.first, it.second, it.third) }))
        }))
        val rep = api.makeTimetable(Gson().toJson(plan).toRequestBody("application/json".toMediaType())).blockingFirst()
        check(rep.code == 200) { rep.message.toString() }
    }

    /** [student] records one practice of a course: a short AAC file uploaded to the bucket, then graded. */
    fun practise(student: UserInfo, courseId: Int, type: Int) = asUser(student) {
        val oss = api.getAliOssHost(mapOf("filename" to "r.aac").toRequestBody()).blockingFirst().data!!
        (URL("${oss.endpoint}/${oss.bucket}/${oss.keyTokenParis!![0].key}").openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            setRequestProperty("x-oss-security-token", oss.keyTokenParis!![0].token)
            outputStream.use { it.write(byteArrayOf(-1, -15, 0x50, -128, 0, -1, -4)) }
            check(responseCode == 200)
        }
        api.recordAdd(mapOf("coursewareId" to courseId, "url" to "${oss.host}/${oss.keyTokenParis!![0].key}",
            "coursewareType" to type).toRequestBody2()).blockingFirst().data!!
    }

    /** A week passes on the stand-in: its timetables, records and scores move one week back. */
    fun weekPasses() {
        fun back(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).minusWeeks(1).toInstant().toEpochMilli()
        storeField<List<JsonObject>>("plans").forEach { it.addProperty("weekStart", back(it["weekStart"].asLong)) }
        storeField<List<JsonObject>>("records").forEach { it.addProperty("dateCreate", back(it["dateCreate"].asLong)) }
        val scores = storeField<MutableMap<String, Int>>("scores")
        val moved = scores.mapKeys { (k, _) -> k.substringBefore(':') + ":" + back(k.substringAfter(':').toLong()) }
        scores.clear()
        scores.putAll(moved)
    }

    fun studentTab(student: UserInfo): List<String> = asUser(student.copy(loginType = 1)) {
        val main = mainTab(R.id.tv_main_teach)
        visibleTexts(main.findViewById(R.id.ll_current_week_schedule))
    }
}
