/*
 * Drives the Home tab and its full-list screen against the test data from LearningBase. Each tap
 * is checked for the activity and extras it launches. Other tests cover how full lists page by
 * their last item, how a priced score unlocks only after a paid order, how a recycled row redraws
 * its level marks, and how a banner resumes auto-play. tap and tab find views by text and by page,
 * and extras turns a launched Intent into a pair, so a whole launch is compared in one
 * assertEquals.
 */
package org.bridato.gyfc.learning

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.mvvm.view.activity.AudioPlayActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.MoreHomeContentActivity
import org.bridato.gyfc.mvvm.view.activity.SongDetailActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayActivity
import org.bridato.gyfc.mvvm.view.activity.VideoPlayExerciseActivity
import org.bridato.gyfc.mvvm.view.fragment.homefragment.HomeFragment
import org.bridato.gyfc.mvvm.viewmodel.MoreHomeContentViewModel
import org.bridato.gyfc.widget.BannerPagerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Home tab's teaching material, its full lists, and a score bought through an order. */
class HomeTest : LearningBase() {

    /** Taps the list item (or header button) showing [text]. */
    private fun tap(root: View, text: String) {
        // Searches the views laid out so far first. If the text is missing and the root holds the
        // home list, it scrolls one position at a time and searches again, stopping once anything
        // is found.
        val list = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        val rv = root.findViewById<RecyclerView>(R.id.rv_home_tab_fragment)
        for (p in 0 until (rv?.adapter?.itemCount ?: 0)) {
            if (list.isNotEmpty()) break
            rv.scrollToPosition(p)
            idle()
            root.findViewsWithText(list, text, View.FIND_VIEWS_WITH_TEXT)
        }
        // first() throws if the text never appears, which fails the test.
        var v = list.first()
        // Except for the header's 全部 > button, climbs to the row view directly under the
        // RecyclerView, so the click goes to the whole row rather than its inner text.
        if (text != "全部 >") while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        idle()
    }

    /** Shows the Home tab's page [i] and gives its view. */
    private fun tab(home: Fragment, i: Int): View {
        home.requireView().findViewById<ViewPager>(R.id.vp_home_tab).currentItem = i
        idle()
        // After idling, exactly one child fragment must be resumed; none or several make single()
        // throw.
        return home.childFragmentManager.fragments.single { it.isResumed }.requireView()
    }

    /**
     * Pairs the target's simple class name with every extra by key. The !! calls throw if the
     * intent has no extras or no component.
     */
    private fun Intent.extras() = extras!!.keySet().associateWith { extras!!.get(it) }.let { component!!.shortClassName.substringAfterLast('.') to it }

    @Test
    fun homeTabsShowTheirSectionsAndOpenTheirScreens() {
        student()
        val main = start(MainActivity::class.java).get()
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        val banner = home.requireView().findViewById<BannerPagerLayout>(R.id.banner_home)
        // one indicator dot a banner
        assertEquals(2, banner.children.filterIsInstance<LinearLayout>().single().childCount)

        fun tab(i: Int) = tab(home, i)
        // Shows page i, taps the item and returns the launch that followed.
        fun opens(i: Int, item: String): Pair<String, Map<String, Any?>> {
            tap(tab(i), item)
            return main.next().extras()
        }
        assertTrue(visibleTexts(tab(0)).containsAll(listOf("右手技法", "技法", "全部 >", "弹挑", "轮指")))
        // Content types route differently: types 0 and 2 open the video player, and 3 and 4 open
        // the audio player. Exercise items open the exercise player with their complexity, and an
        // album opens the full list.
        assertEquals("VideoPlayActivity" to mapOf("id" to "171", "type" to 0), opens(0, "弹挑"))
        assertEquals("VideoPlayExerciseActivity" to mapOf("id" to "220", "recommendComplexity" to 1), opens(1, "练习曲一"))
        assertEquals("VideoPlayActivity" to mapOf("id" to "176", "type" to 2), opens(2, "春江花月夜"))
        assertEquals("AudioPlayActivity" to mapOf("id" to "218", "type" to 3), opens(3, "高山流水"))
        assertEquals("VideoPlayExerciseActivity" to mapOf("id" to "219", "recommendComplexity" to 5), opens(3, "十面埋伏"))
        assertEquals("AudioPlayActivity" to mapOf("id" to "178", "type" to 4), opens(4, "渔舟唱晚伴奏"))
        assertEquals("MoreHomeContentActivity" to mapOf("title" to "伴奏", "type" to 4, "id" to "175", "isAlbum" to true),
            opens(4, "伴奏精选"))
        assertEquals("SongDetailActivity" to mapOf("id" to "225"), opens(5, "春江花月夜曲谱"))
        // The header's 全部 > on page 1 opens the full list with that section's title, type and id,
        // as a non-album.
        assertEquals("MoreHomeContentActivity" to mapOf("title" to "练习", "type" to 1, "id" to "18", "isAlbum" to false),
            opens(1, "全部 >"))
    }

    @Test
    fun fullListOfASectionPagesAndOpensItsItems() {
        student()
        val skills = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "title" to "技法教学", "type" to 0, "id" to "11"))
        assertTrue(visibleTexts(skills.window.decorView).containsAll(listOf("技法教学", "弹挑", "轮指")))
        tap(skills.window.decorView, "轮指")
        assertEquals("VideoPlayActivity" to mapOf("id" to "172", "type" to 0), skills.next().extras())

        val etudes = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "title" to "练习", "type" to 1, "id" to "18"))
        val list = etudes.findViewById<RecyclerView>(R.id.rv_home_more_activity)
        fun titles() = (list.adapter as RecyclerAdapter<Data>).getAllData().map { it.title }
        assertEquals(listOf("练习曲一", "练习曲二", "练习曲三"), titles())
        // Pulling up asks for more, and the list stays as it was rather than being cleared or
        // repeated.
        pullUp(etudes.findViewById(R.id.refresh_home_more_activity))
        assertEquals(listOf("练习曲一", "练习曲二", "练习曲三"), titles())
        tap(etudes.window.decorView, "练习曲三")
        assertEquals("VideoPlayExerciseActivity" to mapOf("id" to "222", "recommendComplexity" to 3), etudes.next().extras())

        // accompaniments, of the album and single: a row plays its media by url and title
        val album = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "title" to "伴奏精选", "type" to 4, "id" to "175", "isAlbum" to true))
        // Album rows launch with url and title instead of an id, and a video row goes to the
        // exercise player.
        tap(album.window.decorView, "茉莉花伴奏")
        assertEquals("AudioPlayActivity" to mapOf("url" to media("215.mp3"), "title" to "茉莉花伴奏"), album.next().extras())
        tap(album.window.decorView, "渔舟唱晚伴奏（视频）")
        assertEquals("VideoPlayExerciseActivity" to mapOf("url" to media("216.mp4"), "title" to "渔舟唱晚伴奏（视频）"), album.next().extras())
        // an album shows the courses of its own content
        val other = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "title" to "伴奏", "type" to 4, "id" to "178", "isAlbum" to true))
        // Album 178 lists only its own course, so the visible texts are the title and one row.
        assertEquals(listOf("伴奏", "渔舟唱晚伴奏"), visibleTexts(other.window.decorView))
        val single = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "title" to "单曲伴奏", "type" to 4, "id" to "15"))
        tap(single.window.decorView, "渔舟唱晚伴奏")
        val play = single.next()
        assertEquals("AudioPlayActivity" to mapOf("url" to media("217.mp3"), "title" to "渔舟唱晚伴奏"), play.extras())
        // played by url it has no price and no paywall: it plays on past a third
        playable(media("217.mp3"))
        val services = Services()
        val player = open<AudioPlayActivity>(play)
        services.deliver()
        assertEquals("渔舟唱晚伴奏", player.text(R.id.audio_title))
        // 70 000 ms is one minute ten seconds, so the position reads 01:10.
        assertEquals("01:10", playOn(player, services, 70_000))
        assertNull(dialog(player))
        services.stop()
    }

    /** Paging cursor: each page follows the last item of the one before; an empty page keeps the list. */
    @Test
    fun courseListPagesFollowTheLastItem() {
        student()
        val vm = MoreHomeContentViewModel()
        val pages = ArrayList<List<String>>()
        vm.mCourseList.observeForever { pages.add(it.map { d -> d.title }) }
        // The second argument is !more, so the calls are refresh, more, more, refresh, each with
        // page size 2. The first page holds two titles and the next holds the one after the last.
        // The third is empty but still posted, and the final refresh starts from the top again.
        for (more in listOf(false, true, true, false)) {
            vm.getCourseList("18", !more, "2")
            idle()
        }
        assertEquals(listOf(listOf("练习曲一", "练习曲二"), listOf("练习曲三"), listOf(), listOf("练习曲一", "练习曲二")), pages)
    }

    @Test
    fun scoreIsBoughtThroughAnOrderOfOne() {
        // The second part of the pair is the logged-in user, whose userId filters the order list.
        val me = student().second
        val free = open<SongDetailActivity>(intent(SongDetailActivity::class.java, "id" to "226"))
        // Score 226 shows neither the buy bar nor the overlay.
        assertFalse(free.findViewById<View>(R.id.ll_buy).isShown || free.findViewById<View>(R.id.view_bg).isShown)

        val a = open<SongDetailActivity>(intent(SongDetailActivity::class.java, "id" to "225"))
        assertTrue(a.findViewById<View>(R.id.ll_buy).isShown && a.findViewById<View>(R.id.view_bg).isShown)
        // The first buy creates an order that stays unpaid. The first page of showType 1 orders
        // holds exactly that one order of 20, and the buy bar remains.
        a.click(R.id.btn_by_video_play)
        // the billing stand-in answers unpaid: one unpaid score of ￥20 and the score stays locked
        val unpaid = api.getOrderList(mapOf("userId" to me.userId.toString(), "showType" to 1, "pageSize" to 10, "lastId" to 0)
            .toRequestBody2()).blockingFirst().data!!.dataList.single()
        assertEquals(20f, unpaid.actualPrice, 0f)
        assertNotEquals("购买成功", lastToast())
        assertTrue(a.findViewById<View>(R.id.ll_buy).isShown)

        payWillSucceed()
        // With payment set to succeed, the same tap unlocks the score, and both the bar and the
        // overlay go away.
        a.click(R.id.btn_by_video_play)
        assertFalse(a.findViewById<View>(R.id.ll_buy).isShown || a.findViewById<View>(R.id.view_bg).isShown)
    }

    /** Level marks of the rows of [list]: each from a new holder, then from one holder bound to every row and back. */
    private fun levels(list: RecyclerView, level: Int): Pair<List<Int>, List<Int>> {
        val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Uses the first view type whose holder contains the level container, then takes every row
        // of that type.
        val type = (0 until a.itemCount).map { a.getItemViewType(it) }
            .first { a.createViewHolder(list, it).itemView.findViewById<View>(level) != null }
        val rows = (0 until a.itemCount).filter { a.getItemViewType(it) == type }
        fun marks(h: RecyclerView.ViewHolder, p: Int): Int {
            a.bindViewHolder(h, p)
            // Binds the row into h and counts the visible children of the level container, which
            // are its marks.
            return h.itemView.findViewById<LinearLayout>(level).children.count { it.visibility == View.VISIBLE }
        }
        val fresh = rows.map { marks(a.createViewHolder(list, type), it) }
        val one = a.createViewHolder(list, type)
        // The fresh marks are doubled with their reverse to line up with the second list. That
        // list binds a single holder to the rows forwards and then back, so a row's marks must not
        // depend on what the holder showed before.
        return fresh + fresh.reversed() to (rows + rows.reversed()).map { marks(one, it) }
    }

    @Test
    fun aReusedRowShowsTheLevelOfItsNewItemOnly() {
        student()
        val main = start(MainActivity::class.java).get()
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        fun tabList(i: Int): RecyclerView = tab(home, i).findViewById(R.id.rv_home_tab_fragment)
        fun more(type: Int, id: String) = open<MoreHomeContentActivity>(intent(MoreHomeContentActivity::class.java, "type" to type, "id" to id))
            .findViewById<RecyclerView>(R.id.rv_home_more_activity)
        for ((list, level) in listOf(tabList(1) to R.id.ll_level_item_exercise, tabList(2) to R.id.ll_level_item_song,
                more(1, "18") to R.id.ll_level_item_exercise, more(2, "13") to R.id.ll_level_item_song)) {
            val (fresh, reused) = levels(list, level)
            // Rows need differing levels; otherwise a holder that never redrew its marks would
            // match as well.
            assertTrue(fresh.toString(), fresh.toSet().size > 1)
            assertEquals(fresh, reused)
        }
    }

    /** A banner given several views after one view swipes and plays on by itself again. */
    @Test
    fun bannerOfSeveralViewsAfterOnePlaysOn() {
        val banner = BannerPagerLayout(app)
        banner.setViews(1) { View(app) }
        // After going from one view to three, the pager must move by itself within one
        // autoPlayDuration plus 100 ms.
        banner.setViews(3) { View(app) }
        val first = banner.pager!!.currentItem
        pass(banner.autoPlayDuration + 100L)
        assertNotEquals(first, banner.pager!!.currentItem)
    }
}
