package org.bridato.gyfc

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import org.bridato.gyfc.mvvm.view.activity.SplashActivity
import org.bridato.gyfc.mvvm.view.activity.StudentLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashLeadsToStudentLoginWithAgreementDialog() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Thread.sleep(SplashActivity.SPLASH_TIME + 300)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(StudentLoginActivity::class.java.name, next.component?.className)

        val login: Activity = Robolectric.buildActivity(StudentLoginActivity::class.java, next).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_dialog_agreement_content).text.toString()
        assertTrue(content, content.contains(login.getString(R.string.app_name)))
    }
}
