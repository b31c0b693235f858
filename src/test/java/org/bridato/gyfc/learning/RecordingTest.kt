package org.bridato.gyfc.learning

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Environment
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.widget.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import xyz.doikki.videoplayer.player.VideoView
import java.io.File

/**
 * Recording practice against a skill video for a grade. The recording screen and AudioRecord
 * measure time with System.currentTimeMillis, so their packages run on Robolectric's clock.
 */
@Config(instrumentedPackages = ["org.bridato.gyfc.mvvm.view.activity", "org.bridato.gyfc.util"])
class RecordingTest : LearningBase() {

    private fun mine() = api.getMine(mapOf("lastId" to 0, "pageSize" to 100).toRequestBody2()).blockingFirst().data!!.dataList!!

    /**
     * Records [seconds] against the free skill content, its video of [videoMs] playing, as the
     * microphone would (or, unless [saved], leaving no file), and stops.
     */
    private fun record(seconds: Long, videoMs: Int = 180_000, saved: Boolean = true): VideoPlayActivity {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        playable(media("201.mp4"), videoMs)
        val a = start(VideoPlayActivity::class.java, intent(VideoPlayActivity::class.java, "id" to "171", "type" to 0)).get()
        a.findViewById<VideoView>(R.id.jz_video).play()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "${ShadowSystem.currentTimeMillis()}.aac")
        a.click(R.id.tv_title_function)
        assertEquals("停止录音", a.text(R.id.tv_title_function))
        pass(seconds * 1000)
        if (saved) file.writeBytes(adts(seconds.toDouble()))
        a.click(R.id.tv_title_function)
        return a
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            idle()
        }
    }

    @Test
    fun recordingIsUploadedGradedAndListedUnderMine() {
        student()
        record(170)
        waitFor { lastToast() == "上传成功" }
        assertEquals("上传成功", lastToast())
        val grade = ShadowDialog.getLatestDialog()
        assertTrue(grade.isShowing)
        // 170 s of the 3-minute course is over 90 %: the sun and the good mark
        assertEquals(R.mipmap.ic_score_good, shadowOf(grade.findViewById<ImageView>(R.id.iv_center_dialog_upload_score).drawable).createdFromResId)

        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_mine)
        val records = main.findViewById<RecyclerView>(R.id.rcl_record)
        assertEquals(listOf("弹挑讲解 未收藏"), visibleTexts(records))
    }

    /** Recording length: under 90 % of the video's 180 s is refused before anything is uploaded. */
    @Test
    fun shortRecordingIsRefused() {
        student()
        val a = record(149)
        assertEquals("录音时间少于视频时间90%", lastToast())
        assertEquals("开始录音", a.text(R.id.tv_title_function))
        assertTrue(mine().isEmpty())
    }

    /** A short video takes a short recording; when its upload fails, the screen says so and stops loading. */
    @Test
    fun aShortVideosRecordingIsTakenAndAFailedUploadIsTold() {
        student()
        record(55, videoMs = 60_000, saved = false)
        waitFor { lastToast() == "上传失败" }
        assertEquals("上传失败", lastToast())
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing })
        assertTrue(mine().isEmpty())
    }
}
