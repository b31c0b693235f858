package org.bridato.gyfc.learning

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.bridato.gyfc.AppTest
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.service.AudioPlayerService
import org.bridato.gyfc.util.UserUtils
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory
import xyz.doikki.videoplayer.player.VideoView
import java.io.Serializable
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Helpers of the learning tests: the teacher's side, practice uploads, media and the clock. */
abstract class LearningBase : AppTest() {
    val api get() = HttpRepository.instance.apiClass
    val app: MyApplication get() = MyApplication.instance

    /** The computation scheduler, where the players' one-second paywall checks tick. */
    val ticks = TestScheduler()

    @Before
    fun tickByHand() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
    }

    /** Lets [ms] of time pass: media positions move on, and the paywall checks tick. */
    fun pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        ticks.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        idle()
    }

    /** Lets the audio service's progress broadcasts of the current position arrive. */
    fun broadcasts() {
        Thread.sleep(150)
        idle()
    }

    /** Lets [ms] of audio play on and the service answer; the position [player] then shows. */
    fun playOn(player: Activity, services: Services, ms: Long): String {
        pass(ms)
        broadcasts()
        services.deliver()
        broadcasts()
        return player.findViewById<TextView>(R.id.current_audio_play).text.toString()
    }

    /** A teacher, and a student of theirs who is the stored (logged-in) user. */
    fun student(phone: String = "13800000021"): Pair<UserInfo, UserInfo> {
        val teacher = login("1390000" + phone.takeLast(4), "2")
        val student = login(phone, "1", teacher.userId.toString())
        return teacher to student
    }

    /** As [teacher], makes this week's timetable of one day: courses (id to type), one practice each. */
    fun plan(teacher: UserInfo, student: UserInfo, day: Int, vararg wares: Pair<Int, Int>) = asUser(teacher) {
        val coursewares = wares.map { mapOf("coursewareId" to it.first, "coursewareType" to it.second, "practiceNum" to 1) }
        api.makeTimetable(mapOf("studentId" to student.userId, "courseList" to listOf(
            mapOf("dayOfWeek" to day, "coursewares" to coursewares))).toRequestBody2()).blockingFirst()
    }

    fun <T> asUser(user: UserInfo, block: () -> T): T {
        val me = UserUtils.getInstance().userInfo
        UserUtils.getInstance().saveUserInfo(user)
        try {
            return block()
        } finally {
            UserUtils.getInstance().saveUserInfo(me)
        }
    }

    /** An AAC (ADTS) recording of [seconds]: 8 kHz mono frames of 1024 samples each. */
    fun adts(seconds: Double): ByteArray {
        val frames = Math.ceil(seconds * 8000 / 1024).toInt()
        val frame = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x6C, 0x40, 0x01, 0x1F, 0xFC.toByte(), 0)
        return ByteArray(frames * frame.size) { frame[it % frame.size] }
    }

    /** Uploads a recording of [seconds] for [courseId] as the stored user and has it graded. */
    fun practise(courseId: Int, seconds: Double, type: Int = 1): String {
        val oss = api.getAliOssHost(mapOf("filename" to "$courseId.aac").toRequestBody()).blockingFirst().data!!
        val put = Request.Builder().url("${oss.endpoint}/${oss.bucket}/${oss.keyTokenParis!![0].key}")
            .header("x-oss-security-token", oss.keyTokenParis!![0].token)
            .put(adts(seconds).toRequestBody("audio/aac".toMediaType())).build()
        OkHttpClient().newCall(put).execute().use { check(it.isSuccessful) }
        val url = "${oss.host}/${oss.keyTokenParis!![0].key}"
        api.recordAdd(mapOf("coursewareId" to courseId, "url" to url, "coursewareType" to type).toRequestBody2()).blockingFirst()
        return url
    }

    /** Media that Robolectric's MediaPlayer can prepare and play, [ms] long. */
    fun playable(url: String, ms: Int = 180000) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(ms, 0))

    /**
     * Starts the video as the play button does. ExoPlayer decodes nothing under Robolectric and the
     * stand-in serves no media, so DKPlayer plays through its MediaPlayer factory on Robolectric's.
     */
    fun VideoView.play() {
        setPlayerFactory(AndroidMediaPlayerFactory.create())
        start()
        idle()
    }

    fun media(url: String) = "${server.host()}/media/$url"

    fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    fun <A : Activity> open(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get().also { idle() }

    fun intent(cls: Class<*>, vararg extras: Pair<String, Any>) = Intent(app, cls).apply {
        for ((k, v) in extras) when (v) {
            is Int -> putExtra(k, v)
            is String -> putExtra(k, v)
            is Serializable -> putExtra(k, v)
        }
    }

    fun dialog(activity: FragmentActivity, tag: String = "mMemberDialog"): View? =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.takeIf { it.isShowing }?.window?.decorView

    /** The member dialog's plans and its pay button pressed. */
    fun payMember(activity: FragmentActivity): List<String> {
        val texts = visibleTexts(dialog(activity)!!)
        dialog(activity)!!.findViewById<View>(R.id.pay_member).performClick()
        idle()
        return texts
    }

    /** Drags [layout] up at the end of its list, as a user asks for more. */
    fun pullUp(layout: SmartRefreshLayout) {
        layout.scrollables().forEach { if (it is RecyclerView) it.scrollToPosition(it.adapter!!.itemCount - 1) else it.scrollTo(0, 1_000_000) }
        idle()
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 800f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            layout.onTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
        idle()
    }

    private fun View.scrollables(): List<View> = (if (canScrollVertically(1)) listOf(this) else emptyList()) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).scrollables() } else emptyList()

    /** Android's part for the audio service: delivers each startService intent to one service. */
    inner class Services {
        var controller: ServiceController<AudioPlayerService>? = null

        fun deliver() {
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val c = controller ?: Robolectric.buildService(AudioPlayerService::class.java, intent).create().also { controller = it }
                c.withIntent(intent).startCommand(0, 1)
                idle()
            }
        }

        fun stop() = controller?.destroy()
    }
}
