/*
 * Checks the account rules against the test server from AccountTestBase: phone validation before
 * any request, how subscribeUsual routes response codes and exceptions to OnHttpListener
 * callbacks, how the login screen toasts HTTP and connection failures, how token-error codes clear
 * the user and open teacher login, and the server's per-phone, one-use codes and token gating.
 * Screen tests drive activities with start, type and click, then read the outcome through
 * lastToast and started. Direct api calls check the server side without a screen.
 */
package org.bridato.gyfc.account

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.verifyPhoneNum
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.StudentLoginActivity
import org.bridato.gyfc.mvvm.view.activity.TeacherLoginActivity
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.net.ServerSocket
import java.net.UnknownHostException

/** The rules the account jobs rest on: the phone check, response codes, and the stand-in's code and token rules. */
class AccountRulesTest : AccountTestBase() {

    @Test
    fun phoneNumbersAreCheckedBeforeAnythingIsSent() {
        // Valid numbers here are eleven digits starting with 13 or 19. The bad ones cover a 12
        // prefix, ten and twelve digits, a country prefix, a letter, a leading space and empty
        // input.
        for (good in listOf("13812345678", "19900000000")) assertTrue(good, good.verifyPhoneNum())
        for (bad in listOf("12812345678", "1381234567", "138123456789", "+8613812345678", "1381234567a", " 13812345678", ""))
            assertFalse(bad, bad.verifyPhoneNum())
        SpUtils.instance.setUserProtocolAgree()
        val login = start(TeacherLoginActivity::class.java).get()
        login.type(R.id.et_phone, "12812345678")
        login.type(R.id.et_code, "123456")
        // Agreement is set and tapped as well, so the rejection can only come from the 12 prefix
        // of the phone.
        login.click(R.id.tv_agreement_tip)
        login.click(R.id.btn_login)
        assertEquals(login.getString(R.string.phone_tips), lastToast())
        // The phone tip is toasted and no activity is launched, so the login never goes ahead.
        assertTrue(started().isEmpty())
    }

    /**
     * Records each callback in order as text. The list is read right after subscribing, so the
     * checks rely on Observable.just and Observable.error being delivered synchronously here.
     */
    private fun outcome(rep: Observable<BaseRep<String>>, overTime: MutableLiveData<Int>?): List<String> {
        val seen = mutableListOf<String>()
        rep.subscribeUsual(object : OnHttpListener<String> {
            override fun onSuccess(result: String?) { seen += "ok $result" }
            override fun onFailure(code: Int, msg: String?) { seen += "$code $msg" }
            override fun onComplete() { seen += "done" }
        }, overTime)
        return seen
    }

    @Test
    fun responseCodesAndErrorsReachTheirCallbacks() {
        val overTime = MutableLiveData<Int>()
        // Code 200 reaches onSuccess with the data, and 400 reaches onFailure with the server
        // message; onComplete follows both.
        assertEquals(listOf("ok x", "done"), outcome(Observable.just(BaseRep(200, "成功", "x")), overTime))
        assertEquals(listOf("400 验证码错误", "done"), outcome(Observable.just(BaseRep(400, "验证码错误", null)), overTime))
        // With an overTime LiveData, codes 1002, 1004 and 1005 skip onFailure and are posted to
        // overTime instead. With null they fall back to onFailure.
        for (code in listOf(1002, 1004, 1005)) {
            assertEquals(listOf("done"), outcome(Observable.just(BaseRep(code, "m", null)), overTime))
            assertEquals(code, overTime.value)
            assertEquals(listOf("$code m", "done"), outcome(Observable.just(BaseRep(code, "m", null)), null))
        }
        // An IOException whose message is 404 or 502 keeps that code with the server-error text.
        // Another IOException such as 503 becomes -1 with the network text. A JSON syntax error
        // becomes 666, and an unknown host becomes 888.
        val errors = mapOf(IOException("404") to "404 服务器异常，请稍后重试", IOException("502") to "502 服务器异常，请稍后重试",
            IOException("503") to "-1 网络异常，请稍后重试", JsonSyntaxException("x") to "666 数据解析异常，请核查",
            UnknownHostException("x") to "888 请连接网络")
        for ((error, seen) in errors) assertEquals(listOf(seen, "done"), outcome(Observable.error(error), overTime))
    }

    @Test
    fun httpAndConnectionErrorsAreToastedOnTheLoginScreen() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(StudentLoginActivity::class.java).get()
        login.type(R.id.et_phone, "13800000020")
        // An unknown path on the test server gives an HTTP error, toasted as the server-error
        // text.
        HttpRepository.baseUrl = server.baseUrl() + "gone/"
        login.click(R.id.iv_send_code)
        assertEquals("服务器异常，请稍后重试", lastToast())
        // Port 0 yields a free port, which is closed again at once, so nothing listens there and
        // the connection fails.
        HttpRepository.baseUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        login.click(R.id.iv_send_code)
        assertEquals("网络异常，请稍后重试", lastToast())
        // Neither request reached the code endpoint, so no code was recorded for the phone.
        assertNull(server.lastCode("13800000020"))
    }

    @Test
    fun tokenErrorCodesShowTheirMessageAndOpenTeacherLogin() {
        val messages = mapOf(1002 to R.string.error_token_invalid, 1004 to R.string.error_token_other, 1005 to R.string.error_token_overdue)
        for ((code, message) in messages) {
            // Logs in again each round, because the previous round cleared the user info.
            login("13800000021")
            val main = start(MainActivity::class.java).get()
            // Takes the launches from startup first, so the later check sees only those caused by
            // the token code.
            started()
            // The code is posted straight into loginOverTime with no network call. Idling lets the
            // observer toast, clear the user and navigate.
            main.getMViewModel()!!.loginOverTime.value = code
            idle()
            assertEquals(main.getString(message), lastToast())
            assertNull(UserUtils.getInstance().getUserInfo())
            // Sorted so that the order of the two launches does not matter.
            assertEquals(listOf(MainActivity::class.java.name, TeacherLoginActivity::class.java.name), started().sorted())
        }
    }

    @Test
    fun aCodeIsCheckedForItsPhoneAndUsedOnce() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(StudentLoginActivity::class.java).get()
        login.type(R.id.et_phone, "13800000022")
        login.click(R.id.iv_send_code)
        val code = server.lastCode("13800000022")!!
        // Picks a code that surely differs from the issued one: 000000, or 000001 if 000000 was
        // issued.
        login.type(R.id.et_code, if (code == "000000") "000001" else "000000")
        login.click(R.id.tv_agreement_tip)
        login.click(R.id.btn_login)
        assertEquals("验证码错误或已过期", lastToast())
        assertTrue(started().isEmpty())

        // Logs in through the api directly, bypassing the screen, with optional extra form fields.
        fun loginWith(phone: String, vcode: String, vararg more: Pair<String, String>) =
            api.loginTeacher(mapOf("mobile" to phone, "vcode" to vcode, "loginType" to "1", *more).toRequestBody()).blockingFirst()
        // A code is bound to its phone: the same code with another number gets 400.
        assertEquals(400, loginWith("13800000023", code).code)
        // A bad teacherId is rejected by its own message, and the code stays unused for the next
        // login.
        assertEquals("老师ID不存在", loginWith("13800000022", code, "teacherId" to "99999").message)
        login.type(R.id.et_code, code)
        login.click(R.id.btn_login)
        assertEquals(listOf(MainActivity::class.java.name), started())
        // Reusing the code after a successful login fails, so each code works once.
        assertEquals("验证码错误或已过期", loginWith("13800000022", code).message)
    }

    @Test
    fun tokenGatesEveryPathButCodeAndLogin() {
        // Without a token, user info answers 1002, while sending a code is still answered 200.
        assertEquals(1002, api.getUserInfo().blockingFirst().code)
        assertEquals(200, api.senCode(mapOf("mobile" to "13800000024").toRequestBody()).blockingFirst().code)
        val student = login("13800000024", store = false)
        val again = login("13800000024", store = false)
        val teacher = login("13800000024", "2", store = false)
        // The same phone logs in to the same userId with a new token each time. Login type 2 gives
        // a separate user.
        assertEquals(student.userId, again.userId)
        assertNotEquals(student.token, again.token)
        assertNotEquals(student.userId, teacher.userId)
        // Each user's nickname is made from its role and the last four digits of the phone.
        assertEquals(listOf("学员0024", "老师0024"), listOf(student, teacher).map { asUser(it) { api.getUserInfo().blockingFirst().data!!.nickname } })
    }
}
