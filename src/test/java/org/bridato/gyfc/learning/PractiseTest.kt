/*
 * Tests the Mine tab's paged list of the user's records and audio playback in AudioPlayerService.
 * Records come from practise(), which uploads a generated AAC file and registers it through the
 * API. mine() reads the same list straight from the API, and the tests use it as the expected
 * order. Robolectric does not run started services by itself, so each test builds a Services
 * helper, calls deliver() after every action that may start the service, and calls stop() at the
 * end. The positions shown on screen change only after pass() moves the clock and broadcasts()
 * lets the service's progress broadcasts arrive.
 */
package org.bridato.gyfc.learning

import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.RecordChild
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.view.activity.AudioPlayActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.fragment.StudentMineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** My records on the Mine tab, and audio in the player service. */
class PractiseTest : LearningBase() {

    /**
     * Asks for up to 100 records from lastId 0, one page that holds every record these tests make,
     * and takes its order as the expected one.
     */
    private fun mine() = api.getMine(mapOf("lastId" to 0, "pageSize" to 100).toRequestBody2()).blockingFirst().data!!.dataList!!

    @Test
    fun myRecordsPageOnAndOneReplays() {
        student()
        // Twelve records are made, two more than the first page of ten that the screen shows, so
        // one pull-up is needed to see them all.
        val courses = listOf(201, 205, 208, 209, 210, 211, 212, 213, 214, 220, 221, 222)
        val urls = courses.map { practise(it, 100.0) }
        val names = mine().map { it.recordName }
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_mine)
        val list = main.findViewById<RecyclerView>(R.id.rcl_record)
        // Names are read from the adapter's data rather than from laid-out rows, so rows scrolled
        // off screen still count.
        fun shown() = (list.adapter as RecyclerAdapter<RecordChild>).getAllData().map { it.recordName }
        assertEquals(names.take(10), shown())
        val mineView = main.supportFragmentManager.fragments.single { it is StudentMineFragment }.requireView()
        pullUp(mineView.findViewById(R.id.refresh))
        assertEquals(names, shown())
        // A second pull when nothing is left must leave the list unchanged, with no repeated
        // pages.
        pullUp(mineView.findViewById(R.id.refresh))
        assertEquals(names, shown())

        // The list shows the newest record first, so row 0 is the last upload; that URL is
        // registered as playable before the player opens.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_parent).performClick()
        playable(urls.last())
        val services = Services()
        val player = open<AudioPlayActivity>(main.next())
        // The player's setup queued a start of AudioPlayerService; deliver() hands that intent to
        // a built service so playback begins.
        services.deliver()
        assertEquals("练习曲三", player.text(R.id.audio_title))
        pass(5_000)
        broadcasts()
        assertEquals("00:05", player.text(R.id.current_audio_play))
        // one's own recording is no paid content: it plays on past a third
        assertEquals("01:05", playOn(player, services, 60_000))
        assertNull(dialog(player))
        services.stop()
    }

    @Test
    fun audioPlaysInTheServiceWithProgressPauseAndSeek() {
        student()
        // The track is 300_000 ms long, so the total shows 05:00.
        playable(media("218.mp3"), 300_000)
        val services = Services()
        val a = start(AudioPlayActivity::class.java, intent(AudioPlayActivity::class.java, "id" to "218", "type" to 3)).get()
        services.deliver()
        assertEquals("高山流水", a.text(R.id.audio_title))
        pass(10_000)
        broadcasts()
        assertEquals("00:10" to "05:00", a.text(R.id.current_audio_play) to a.text(R.id.total_audio_play))

        // The first tap pauses, so the position stays at 00:10 through 5 s; the second tap
        // resumes, and 5 s later it reads 00:15.
        a.click(R.id.audio_play)
        services.deliver()
        pass(5_000)
        broadcasts()
        assertEquals("00:10", a.text(R.id.current_audio_play))
        a.click(R.id.audio_play)
        services.deliver()
        pass(5_000)
        broadcasts()
        assertEquals("00:15", a.text(R.id.current_audio_play))

        val bar = a.findViewById<SeekBar>(R.id.seek_bar)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        // Setting progress to 50 between the start and stop of tracking works like a drag; the
        // expected 02:30 is half of the 05:00 track.
        bar.progress = 50
        drag.onStopTrackingTouch(bar)
        services.deliver()
        broadcasts()
        assertEquals("02:30", a.text(R.id.current_audio_play))
        assertNull(dialog(a))
        services.stop()
    }

    /** Paywall: unbought audio plays to 32 %; at 33 % it goes back to 33 %, stops and offers membership. */
    @Test
    fun unboughtAudioStopsAtAThird() {
        student()
        playable(media("217.mp3"))
        val services = Services()
        // Accompaniment 178 of type 4 plays 217.mp3 at the default 180_000 ms, so its third is 60
        // s.
        val a = start(AudioPlayActivity::class.java, intent(AudioPlayActivity::class.java, "id" to "178", "type" to 4)).get()
        services.deliver()
        assertEquals("渔舟唱晚伴奏" to "￥10.0", a.text(R.id.audio_title) to a.text(R.id.audio_price))
        pass(59_000)
        broadcasts()
        services.deliver()
        assertNull(dialog(a))
        pass(1_000)
        broadcasts()
        services.deliver()
        broadcasts()
        // After the third is crossed, a further 5 s leaves the shown position at 00:59, meaning
        // the player no longer moves on, and the membership dialog is now open; lastToast() is
        // only the message shown on failure.
        pass(5_000)
        broadcasts()
        assertEquals("toast ${lastToast()}", "00:59", a.text(R.id.current_audio_play))
        assertNotNull(dialog(a))

        // membership bought on this screen unlocks the accompaniment at once
        payWillSucceed()
        // Paying from the same screen must hide both the buy button and the price without
        // reopening the screen.
        payMember(a)
        services.deliver()
        assertEquals("购买成功", lastToast())
        assertFalse(a.findViewById<View>(R.id.btn_by_video_play).isShown || a.findViewById<View>(R.id.audio_price).isShown)
        services.stop()
    }

    /** An accompaniment whose playlist is empty opens, plays nothing and still offers itself for sale. */
    @Test
    fun accompanimentWithAnEmptyPlaylistPlaysNothing() {
        student()
        // Removes content 178 from the seed's course list in place, so the accompaniment's
        // playlist comes back empty.
        val seed = storeField<JsonObject>("seed")
        val courses = seed.getAsJsonArray("courses")
        seed.add("courses", JsonArray().apply { courses.filter { it.asJsonObject["contentId"].asInt != 178 }.forEach(::add) })
        // No Services helper is used here, so nothing delivers the service start; the test checks
        // only what the screen shows after setup.
        val a = open<AudioPlayActivity>(intent(AudioPlayActivity::class.java, "id" to "178", "type" to 4))
        assertEquals("", a.text(R.id.audio_title))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_by_video_play).visibility)
        assertNull(lastToast())
    }
}
