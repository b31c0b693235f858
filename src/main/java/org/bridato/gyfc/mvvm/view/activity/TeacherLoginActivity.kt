/*
 * Logs a teacher in with a phone number and a verification code. initView first checks the stored
 * protocol agreement and any stored user. It then routes clicks on the send-code, agreement and
 * login views to the view model. subscribeUi observes the pair-shaped login and send-code results,
 * opening MainActivity after a successful login and toasting the message otherwise.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_login.*
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.LoginViewModel
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils

/**
 * 教师登陆
 */
class TeacherLoginActivity : BaseActivity<LoginViewModel>() {
    override fun providerViewModel(): Class<LoginViewModel> = LoginViewModel::class.java

    override fun initView() {
        super.initView()
        // This is the stored agreement flag. When it is false, a dialog is shown, and a negative
        // answer (callback false) closes this screen.
        val agreeState = SpUtils.instance.getUserProtocolAgreeState()
        logI("agree = $agreeState")
        if (!agreeState) {
            showAgreeDialog {
                if (!it) {
                    finish()
                }
            }
        }
        // A stored user skips login entirely, and the early return also leaves the click listeners
        // unset.
        if (UserUtils.instance.getUserInfo() != null) {
            jumpToActivity(MainActivity::class.java)
            finish()
            return
        }

        val listener = View.OnClickListener {
            if (it == iv_send_code) {
                val phone = et_phone.text.toString()
                mViewModel?.sendCode(phone)
            } else if (it == tv_agreement_tip) {
                // Tapping the tip only checks the box; it never unchecks it.
                cb_agreement.isChecked = true
            } else if (it == tv_agreement) {
                val bundle = Bundle()
                // WebActivity receives type 1 under the "type" key.
                bundle.putInt("type", 1)
                jumpToActivity(WebActivity::class.java, bundle)
            } else if (it == btn_login) {
                // Login is blocked with a toast until the agreement box is checked. Phone and code
                // are then passed as typed, with no checks in this screen.
                if (!cb_agreement.isChecked) {
                    showToast(getString(R.string.please_agreement))
                    return@OnClickListener
                }
                val phone = et_phone.text.toString()
                val code = et_code.text.toString()
                mViewModel?.teacherLogin(phone, code)
            } else if (it == tv_forget_pwd) {

            }
        }
        setOnClickListener(
            tv_agreement,
            tv_forget_pwd, tv_agreement_tip,
            btn_login, iv_send_code,
            clickListener = listener
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            loginResult.observe(this@TeacherLoginActivity, Observer {
                // In the pair, first is the success flag and second is the message shown on
                // failure.
                if (it.first) {
                    jumpToActivity(MainActivity::class.java)
                    finish()
                } else {
                    showToast(it.second)
                }
            })
            sendCodeResult.observe(this@TeacherLoginActivity, Observer {
                // The message is toasted whatever the success flag in first says.
                showToast(it.second)
            })
        }
    }


    override fun providerContentId(): Int = R.layout.activity_login
}
