/*
 * Tests the Teach tab's week and the course and exercise video screens, using the helpers in
 * LearningBase. Each test logs in a student with student() and seeds the server through the API
 * where it needs to. It then starts a screen and checks visible texts, the player's state and
 * position, and what the API reports. Video time moves only when pass() advances the main looper
 * and the test's computation scheduler together, so the paywall checks that pause unbought videos
 * run at exactly the times the tests step to. Membership is bought through the dialog that
 * payMember finds by tag, and payWillSucceed() comes before the payment that is expected to go
 * through.
 */
package org.bridato.gyfc.learning

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayExerciseActivity
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.StudentTeachFragment
import org.bridato.gyfc.widget.MemberDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import xyz.doikki.videoplayer.player.VideoView

/** The Teach tab's week, and the course and exercise videos with their paywall and membership. */
class LessonsTest : LearningBase() {

    /**
     * Both screens keep their VideoView under the same jz_video id, so each screen type gets its
     * own typed lookup.
     */
    private fun VideoPlayActivity.video() = findViewById<VideoView>(R.id.jz_video)
    private fun VideoPlayExerciseActivity.video() = findViewById<VideoView>(R.id.jz_video)
    /**
     * Stars are the layout's VISIBLE children only, so a level of 4 means four children are shown
     * and the rest are hidden.
     */
    private fun stars(layout: LinearLayout) = layout.children.count { it.visibility == View.VISIBLE }
    private fun shown(v: View) = v.visibility == View.VISIBLE

    /**
     * Gathers every view under parent whose text matches and taps it; single() fails the test when
     * no view, or more than one, carries that text, so a tap can never land on the wrong entry.
     */
    private fun tap(parent: View, text: String) =
        ArrayList<View>().also { parent.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single().performClick()

    /**
     * Reads the purchase flag from the API rather than from the screen, so the tests check what
     * the server recorded.
     */
    private fun purchased(contentId: String) = api.getTeachCategoryContentDetail(
        mapOf("contentId" to contentId).toRequestBody()).blockingFirst().data!!.purchase

    @Test
    fun weekTimetableShowsProgressAndOpensItsLessons() {
        val (teacher, me) = student()
        // Monday (day 1) gets course 202 of type 1 and course 220 of type 3, with one practice
        // each; practising only 202 leaves one of the two items done, and the week is expected to
        // read 50.0%.
        plan(teacher, me, 1, 202 to 1, 220 to 3)
        practise(202, 170.0)
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_teach)
        val teach = main.supportFragmentManager.fragments.single { it is StudentTeachFragment }
        assertEquals("50.0%", teach.text(R.id.current_week_progress))
        val week = teach.requireView().findViewById<LinearLayout>(R.id.ll_current_week_schedule)
        val texts = visibleTexts(week)
        assertTrue(texts.toString(), texts.containsAll(listOf("周一", "弹挑1弦60速度，", "练习曲一，")))

        // The tap only queues an intent; next() reads it without launching anything, so the test
        // can check the target class and the id extra "220".
        tap(week, "练习曲一，")
        val exercise = main.next()
        assertEquals(VideoPlayExerciseActivity::class.java.name, exercise.component!!.className)
        assertEquals("220", exercise.getStringExtra("id"))

        tap(week, "弹挑1弦60速度，")
        // The lesson's media is registered before open() sets up the activity, so that
        // Robolectric's MediaPlayer can prepare it once play() starts.
        playable(media("202.mp4"))
        val lesson = open<VideoPlayActivity>(main.next())
        // the chosen course of its content plays
        assertEquals("弹挑", lesson.text(R.id.title_video_play))
        lesson.video().play()
        assertEquals(VideoView.STATE_PLAYING, lesson.video().currentPlayState)
    }

    @Test
    fun courseVideoShowsPlaylistStarsPriceAndStopsUnboughtAtAThird() {
        student()
        playable(media("212.mp4"))
        // Content 176 of type 2 plays 212.mp4, which is registered at the default 180_000 ms, so a
        // third of it is 60_000 ms.
        val a = start(VideoPlayActivity::class.java, intent(VideoPlayActivity::class.java, "id" to "176", "type" to 2)).get()
        val texts = visibleTexts(a.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("春江花月夜（上）", "古曲名篇", "购买", "春江花月夜（下）")))
        assertEquals("￥20.0", a.text(R.id.price_video_play))
        assertEquals(4, stars(a.findViewById(R.id.ll_level_video_play)))
        a.video().play()
        // At 59 s the video still plays with the buy panel hidden; the next 2 s cross 60 s, where
        // the check pauses playback at exactly 60_000 ms (180_000 / 3) and shows cst_video_buy.
        pass(59_000)
        assertEquals(VideoView.STATE_PLAYING, a.video().currentPlayState)
        assertFalse(shown(a.findViewById(R.id.cst_video_buy)))
        pass(2_000)
        assertTrue(shown(a.findViewById(R.id.cst_video_buy)))
        assertEquals(VideoView.STATE_PAUSED, a.video().currentPlayState)
        assertEquals(60_000L, a.video().currentPosition)
    }

    @Test
    fun exerciseVideoStopsUnboughtAtAThird() {
        student()
        // The media is 90_000 ms long, so the expected stop is 30_000 ms, which falls inside the
        // 31 s that pass.
        playable(media("221.mp4"), 90_000)
        val a = start(VideoPlayExerciseActivity::class.java,
            intent(VideoPlayExerciseActivity::class.java, "id" to "221", "recommendComplexity" to 2)).get()
        assertTrue(visibleTexts(a.window.decorView).contains("练习曲二"))
        assertEquals(2, stars(a.findViewById(R.id.ll_level_video_play)))
        assertTrue(shown(a.findViewById(R.id.btn_by_video_play)))
        a.video().play()
        pass(31_000)
        assertTrue(shown(a.findViewById(R.id.cst_video_buy)))
        assertEquals(VideoView.STATE_PAUSED, a.video().currentPlayState)
        assertEquals(30_000L, a.video().currentPosition)
    }

    @Test
    fun membershipIsBoughtOnlyWhenBillingConfirmsIt() {
        student()
        val a = start(VideoPlayActivity::class.java, intent(VideoPlayActivity::class.java, "id" to "172", "type" to 0)).get()
        a.click(R.id.btn_by_video_play)
        // payMember reads the dialog's texts before it presses pay, so plans holds what the dialog
        // listed.
        val plans = payMember(a)
        assertTrue(plans.toString(), plans.containsAll(listOf("年费（2）", "年度会员", "两年会员", "年费（1）", "季度学习计划", "教学服务：298.0")))
        // the billing stand-in answers unpaid: no word, and the content stays locked
        assertNotEquals("购买成功", lastToast())
        assertTrue(shown(a.findViewById(R.id.btn_by_video_play)))
        assertFalse(purchased("172"))

        // From here on payment succeeds: buy_all opens the dialog again, and paying this time
        // shows the success toast, hides the buy button and sets the purchase flag on the server.
        payWillSucceed()
        a.click(R.id.buy_all)
        payMember(a)
        assertEquals("购买成功", lastToast())
        assertFalse(shown(a.findViewById(R.id.btn_by_video_play)))
        assertTrue(purchased("172"))
    }

    /** Paywall: content that is free, or bought, plays on past a third. */
    @Test
    fun freeContentPlaysPastAThird() {
        student()
        playable(media("201.mp4"))
        val a = start(VideoPlayActivity::class.java, intent(VideoPlayActivity::class.java, "id" to "171", "type" to 0)).get()
        // Free content 171 shows no buy button; the 100 s that pass go well past the 60 s third of
        // the default 180 s media, yet no panel appears and the video keeps playing.
        assertFalse(shown(a.findViewById(R.id.btn_by_video_play)))
        a.video().play()
        pass(100_000)
        assertFalse(shown(a.findViewById(R.id.cst_video_buy)))
        assertEquals(VideoView.STATE_PLAYING, a.video().currentPlayState)
    }

    /** The member sheet outlives its screen being made again; with no plan chosen, paying on it does nothing. */
    @Test
    fun memberSheetOutlivesARecreatedScreen() {
        student()
        // The controller is kept rather than the activity, because recreate() replaces the
        // activity instance and screen.get() must then return the new one.
        val screen = start(VideoPlayActivity::class.java, intent(VideoPlayActivity::class.java, "id" to "172", "type" to 0))
        screen.get().click(R.id.btn_by_video_play)
        screen.recreate()
        idle()
        // The fragment manager restores the MemberDialog onto the new activity; first() takes that
        // restored sheet.
        val restored = screen.get().supportFragmentManager.fragments.filterIsInstance<MemberDialog>().first().requireDialog()
        restored.findViewById<View>(R.id.pay_member).performClick()
        idle()
        // No plan was chosen, so pressing pay leaves the sheet open.
        assertTrue(restored.isShowing)
    }
}
