/*
 * Handles phone-code login for teachers and students, and requests the verification code. Both
 * login entry points check the phone number first and show a tip instead of calling the server
 * when the check fails. They then share login, which differs only by loginType, 2 for teacher and
 * 1 for student, plus an optional teacherId. Results go out as Pair(success, message) through
 * loginResult and sendCodeResult. On login success, the user info is saved through UserUtils
 * before the view is told.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.getMString
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.verifyPhoneNum
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.LoginModel
import org.bridato.gyfc.util.UserUtils

class LoginViewModel : BaseViewModel() {

    private val mModel = LoginModel()

    val loginResult by lazy { MutableLiveData<Pair<Boolean, String>>() }
    val sendCodeResult by lazy { MutableLiveData<Pair<Boolean, String>>() }


    /**
     * 老师登录
     */
    fun teacherLogin(mobile: String, code: String) {
        if (!mobile.verifyPhoneNum()) {
            getMString(R.string.phone_tips).showToast()
            return
        }
        login(mobile, code, "2")
    }

    /**
     * 学生登录
     */
    fun studentLogin(mobile: String, code: String, teacherID: String) {
        if (!mobile.verifyPhoneNum()) {
            getMString(R.string.phone_tips).showToast()
            return
        }
        login(mobile, code, "1", teacherID)
    }

    /**
     * teacherID defaults to empty so teacher login can leave it out.
     */
    private fun login(mobile: String, code: String, loginType: String, teacherID: String = "") {
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        params["vcode"] = code
        params["loginType"] = loginType
        // teacherId is sent only for student logins and only when one was given. For example,
        // loginType 1 with an empty teacherID sends just mobile, vcode and loginType.
        if (loginType == "1" && teacherID.isNotEmpty())
            params["teacherId"] = teacherID
        showLoading(true, R.string.loading_hint)
        // Both roles use this same call, and their requests differ only in the params built above.
        mModel.loginTeacher(params.toRequestBody())
            .subscribeUsual(
                object : OnHttpListener<UserInfo> {
                    override fun onSuccess(data: UserInfo?) {
                        // The role used to sign in is written onto the returned user as an Int
                        // before saving, so the saved UserInfo carries it.
                        data?.loginType = loginType.toInt()
                        UserUtils.getInstance().saveUserInfo(data)
                        // Saving happens before true is posted, so observers reacting to success
                        // find the user already stored.
                        loginResult.value = (true to "")
                    }

                    override fun onFailure(errorCode: Int, msg: String?) {
                        // A generic login-failed text stands in when the server gives no message.
                        loginResult.value = (false to (msg ?: "登录失败"))
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }
                }
            )
            .addTo(mAutoDisposable)
    }

    fun sendCode(mobile: String) {
        // Validation runs before showLoading, so an invalid number never shows the spinner.
        if (!mobile.verifyPhoneNum()) {
            getMString(R.string.phone_tips).showToast()
            return
        }
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        showLoading(true, R.string.loading_hint)
        mModel.senCode(params.toRequestBody())
            .subscribeUsual(
                object : OnHttpListener<Map<String, String>> {
                    // The response map is ignored, and any success is reported with a fixed
                    // code-sent message.
                    override fun onSuccess(data: Map<String, String>?) {
                        sendCodeResult.value = (true to "验证码发送成功")
                    }

                    override fun onFailure(errorCode: Int, msg: String?) {
                        sendCodeResult.value = (false to (msg ?: "发送验证码失败"))
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }
                }
            )
            .addTo(mAutoDisposable)
    }
}
