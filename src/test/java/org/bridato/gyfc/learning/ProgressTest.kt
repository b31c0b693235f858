/*
 * Tests the study-time statistics screen and the monthly score history, both opened from the Mine
 * tab. The first test seeds a timetable and one practice through the API, then checks every figure
 * that StudyTimeActivity shows. The second has the teacher post a score, fetches the history from
 * the API and checks that the screen groups exactly those entries into month cards. The third
 * bypasses the server and gives a hand-made card straight to the list's adapter, to see how a
 * month with few weeks is laid out.
 */
package org.bridato.gyfc.learning

import androidx.recyclerview.widget.RecyclerView
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.GroupHistoryResult
import org.bridato.gyfc.bean.HistoryResultChild
import org.bridato.gyfc.bean.StatisticsChild
import org.bridato.gyfc.ext.timeFormat
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.view.activity.HistoryResultActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.StudyTimeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Study-time statistics and score history by month, opened from the Mine tab. */
class ProgressTest : LearningBase() {

    @Test
    fun studyTimeSumsTheWeeksPractice() {
        val (teacher, me) = student()
        // right hand 弹挑 practised, left hand 按音 and an etude not yet
        plan(teacher, me, 1, 202 to 1, 209 to 1, 220 to 3)
        // Only course 202 is practised (170 s), and the Mine tab already totals that single
        // practice as 1.0 hours.
        practise(202, 170.0)
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_mine)
        assertEquals("累计学习1.0学时", main.text(R.id.tv_all_time))
        main.click(R.id.tv_all_time)
        val a = open<StudyTimeActivity>(main.next())
        // The figures are read in this order: total, core, right-hand percent, right-hand time,
        // left-hand percent, left-hand time, etude time; the right hand is at 100.0% and the left
        // at 0.0%.
        assertEquals(listOf("1.0学时", "1.0学时", "100.0%", "1.0学时", "0.0%", "0.0学时", "0.0学时"),
            listOf(R.id.tv_all_time, R.id.tv_core_time, R.id.tv_right_all_percent, R.id.tv_right_time,
                R.id.tv_left_all_percent, R.id.tv_left_time, R.id.tv_practice_time).map { a.text(it) })
        fun names(list: Int) = (a.findViewById<RecyclerView>(list).adapter as RecyclerAdapter<StatisticsChild>).getAllData().map { it.contentName }
        assertEquals(listOf("弹挑") to listOf("按音"), names(R.id.rlv_right) to names(R.id.rlv_left))
        // Only texts ending in % are kept, so each row contributes just its percentage.
        fun percents(list: Int) = visibleTexts(a.findViewById(list)).filter { it.endsWith("%") }
        assertEquals(listOf("100.0%") to listOf("0.0%"), percents(R.id.rlv_right) to percents(R.id.rlv_left))
        assertEquals(listOf("练习曲"), names(R.id.rlv_practice))
    }

    /** Each month the stand-in sends is one card, its weeks in order, headed by its month. */
    @Test
    fun scoreHistoryShowsEveryMonthSent() {
        val (teacher, me) = student()
        // asUser scores as the teacher and then restores the student, so the API call and screens
        // that follow run as the student again.
        asUser(teacher) { api.teacherScore(mapOf("score" to "88", "userId" to me.userId.toString()).toRequestBody()).blockingFirst() }
        // The expected history: 6 months back from lastMonth 0, as the API sends it.
        val sent = api.getScoreHistory(mapOf("studentId" to me.userId, "monthNum" to 6, "lastMonth" to 0)
            .toRequestBody2()).blockingFirst().data!!.histories!!
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_mine)
        main.click(R.id.tv_all_study_time)
        val a = open<HistoryResultActivity>(main.next())
        val cards = (a.findViewById<RecyclerView>(R.id.rcl_content).adapter as RecyclerAdapter<GroupHistoryResult>).getAllData()
        // Cutting each entry's timeFormat() to its first seven characters and removing duplicates
        // in order must give the titles of the cards, each taken from the card's first week.
        assertEquals(sent.map { it.start.timeFormat().substring(0, 7) }.distinct(), cards.map { it.histories[0].titleTime })
        // Flattening the cards must give every entry in the order it was sent, so none is dropped,
        // repeated or moved to another place.
        assertEquals(sent.map { it.start }, cards.flatMap { c -> c.histories.map { it.start } })
        // Within each card the weeks are numbered 1, 2, … n, with no gaps.
        assertTrue(cards.all { c -> c.histories.map { it.weekNo } == (1..c.histories.size).toList() })
        assertTrue(visibleTexts(a.window.decorView).toString(), visibleTexts(a.window.decorView).contains("88.0分"))
    }

    /** A month card of fewer than four weeks shows those weeks and leaves the other rows blank. */
    @Test
    fun aMonthOfFewerWeeksShowsOnlyThose() {
        student()
        val a = open<HistoryResultActivity>(intent(HistoryResultActivity::class.java))
        val list = a.findViewById<RecyclerView>(R.id.rcl_content)
        // Two weeks, scored 70 and 80, with times "12.01" and "12.02", make one card.
        val weeks = listOf(1 to 70f, 2 to 80f).map { (n, s) -> HistoryResultChild(weekNo = n, score = s, time = "12.0$n", titleTime = "2026.12") }
        (list.adapter as RecyclerAdapter<GroupHistoryResult>).setDataList(listOf(GroupHistoryResult(ArrayList(weeks))))
        idle()
        // The filter keeps only the times and scores; getting exactly these four texts shows that
        // the card's unused rows display nothing.
        assertEquals(listOf("12.01", "70.0分", "12.02", "80.0分"), visibleTexts(list).filter { it.startsWith("12.") || it.endsWith("分") })
    }
}
