package org.bridato.gyfc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.target.ViewTarget
import com.alipay.sdk.app.PayTask
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.stubserver.BillingLedger
import org.bridato.gyfc.stubserver.StubServer
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.function.BiConsumer

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port and HttpRepository
 * points at it; requests run synchronously (the io scheduler is a trampoline) and their results
 * reach the views when the main looper is idled.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server = StubServer.start(0)
        HttpRepository.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
        // One JVM runs many tests, and the singletons outlive a test's application: forget this
        // test's user, settings and Glide's view tag id, as a new process of the app would.
        UserUtils::class.java.getDeclaredField("mUserInfo").apply { isAccessible = true }.set(UserUtils.instance, null)
        UserUtils::class.java.getDeclaredField("hasQueryUserInfo").apply { isAccessible = true }.set(UserUtils.instance, false)
        SpUtils::class.java.getDeclaredField("mSp\$delegate").apply { isAccessible = true }
            .set(SpUtils.instance, lazy { MyApplication.instance.getSharedPreferences("tygj", Context.MODE_PRIVATE) })
        ViewTarget::class.java.getDeclaredField("tagId").apply { isAccessible = true }.setInt(null, com.bumptech.glide.R.id.glide_custom_view_target_tag)
        ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").apply { isAccessible = true }.set(null, false)
        PayTask.paidForTests = null
        BillingLedger.clear()
        RxJavaPlugins.reset()
    }

    /** From now on the billing stand-in answers paid and tells the backend's billing ledger. */
    fun payWillSucceed() {
        PayTask.paidForTests = BiConsumer(BillingLedger::record)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A field of the stand-in's store: its seed data, timetables, records or scores. */
    @Suppress("UNCHECKED_CAST")
    fun <T> storeField(name: String): T = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        .let { store -> store.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(store) as T }

    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent))
            .setup().also { idle() }

    /** Logs in through the app's own Api as a new user of [loginType] ("1" student, "2" teacher). */
    fun login(phone: String, loginType: String = "1", teacherId: String = "", store: Boolean = true): UserInfo {
        val api = HttpRepository.instance.apiClass
        api.senCode(hashMapOf("mobile" to phone).toRequestBody()).blockingFirst()
        val params = hashMapOf("mobile" to phone, "vcode" to server.lastCode(phone)!!, "loginType" to loginType)
        if (teacherId.isNotEmpty()) params["teacherId"] = teacherId
        val user = api.loginTeacher(params.toRequestBody()).blockingFirst().data!!
        user.loginType = loginType.toInt()
        if (store) {
            SpUtils.instance.setUserProtocolAgree()
            UserUtils.getInstance().saveUserInfo(user)
        }
        return user
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Every visible text under [view], in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
