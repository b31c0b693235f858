/*
 * Robolectric tests of the app's start, run from SplashActivity. launch starts the splash, waits
 * past SPLASH_TIME and checks that StudentLoginActivity comes next. If the login screen forwards
 * at once, it follows that one more start. At each screen it prints the visible texts and any
 * dialog still showing. One test checks that a first run stops on the login screen with the
 * agreement dialog; the other stores a user first and visits every main tab.
 */
package org.bridato.gyfc

import android.app.Activity
import android.widget.TextView
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.SplashActivity
import org.bridato.gyfc.mvvm.view.activity.StudentLoginActivity
import org.bridato.gyfc.mvvm.view.fragment.PetFragment
import org.bridato.gyfc.mvvm.view.fragment.StudentMineFragment
import org.bridato.gyfc.mvvm.view.fragment.homefragment.HomeFragment
import org.bridato.gyfc.mvvm.view.fragment.morefragment.MainMoreFragment
import org.bridato.gyfc.mvvm.view.fragment.teachfragment.StudentTeachFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start: what a user sees from the launcher on. Also the README's start command, which prints it. */
class AppStartTest : AppTest() {

    /** Follows the app from the launcher the way a user starts it, printing each screen reached. */
    private fun launch(): Activity {
        val splash = start(SplashActivity::class.java).get()
        show(splash)
        // Waits past the splash delay plus a margin, then idles, so the start the splash queued
        // has run before nextStartedActivity is read.
        Thread.sleep(SplashActivity.SPLASH_TIME + 300)
        idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(StudentLoginActivity::class.java.name, next.component?.className)
        var screen: Activity = start(StudentLoginActivity::class.java, next).get()
        // With a stored user, the login screen starts another activity during setup; that activity
        // is then built, set up and used as the screen.
        shadowOf(screen).nextStartedActivity?.let { screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get(); idle() }
        show(screen)
        return screen
    }

    private fun show(activity: Activity) {
        println("screen: ${activity.javaClass.simpleName}")
        println("texts: " + visibleTexts(activity.window.decorView).joinToString(" | "))
        // getLatestDialog returns the dialog created last, which may already be closed, so it is
        // printed only while showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: " + visibleTexts(it.window!!.decorView).joinToString(" | "))
        }
    }

    @Test
    fun firstRunShowsAgreementOnStudentLogin() {
        val login = launch()
        assertTrue(login is StudentLoginActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_dialog_agreement_content).text.toString()
        // The dialog's text is passed as the message, so a failure prints it.
        assertTrue(content, content.contains(login.getString(R.string.app_name)))
    }

    @Test
    fun storedUserReachesMainWithEveryTabsFragment() {
        login("13800000001")
        val main = launch() as MainActivity
        val tabs = listOf(
            R.id.tv_main_home to HomeFragment::class.java,
            R.id.tv_main_teach to StudentTeachFragment::class.java,
            R.id.tv_main_more to MainMoreFragment::class.java,
            R.id.tv_main_pet to PetFragment::class.java,
            R.id.tv_main_mine to StudentMineFragment::class.java
        )
        for ((tab, fragment) in tabs) {
            main.click(tab)
            // single fails unless exactly one of the tab fragments is resumed, which also checks
            // that the previous tab's fragment left the resumed state.
            val shown = main.supportFragmentManager.fragments.single { it.isResumed && tabs.any { t -> t.second == it.javaClass } }
            assertEquals(fragment, shown.javaClass)
            assertTrue(shown.requireView().isShown)
        }
    }
}
