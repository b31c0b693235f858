/*
 * Handles student login by phone number, SMS code and a third code field. On start it may show the
 * protocol agreement dialog, and it skips straight to MainActivity when user info is already
 * stored. One shared click listener sends the verification code, opens the agreement page, ticks
 * the agreement box or submits the login. Login is refused until the box is ticked. subscribeUi
 * observes the view model's Pair results: success opens MainActivity, and any other message is
 * shown as a toast.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_login_student.*

import org.bridato.gyfc.R
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.LoginViewModel
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils

/**
 * 登录界面
 */
class StudentLoginActivity : BaseActivity<LoginViewModel>() {

    override fun providerViewModel(): Class<LoginViewModel> = LoginViewModel::class.java

    override fun initView() {
        super.initView()

        // The dialog does not block. The stored-user check below runs straight away, and declining
        // later closes the screen.
        if (!SpUtils.getInstance().getUserProtocolAgreeState()) {
            // 显示自定义的对话框
            showAgreeDialog { isAgree ->
                if (!isAgree) {
                    finish()
                }
            }
        }

        if (UserUtils.getInstance().getUserInfo() != null) {
            jumpToActivity(this, MainActivity::class.java)
            finish()
            // Returning here skips wiring the click listeners, because the activity is already
            // finishing.
            return
        }

        val listener = View.OnClickListener {
            when (it) {
                iv_send_code -> {
                    val phone = et_phone.text.toString()
                    mViewModel?.sendCode(phone)
                }

                tv_agreement_tip -> {
                    // Tapping the tip text can only tick the box, never untick it.
                    cb_agreement.isChecked = true
                }

                // Tapping this currently does nothing.
                tv_forget_pwd -> {
                }

                tv_agreement -> {
                    val bundle = Bundle()
                    bundle.putInt("type", 1)
                    jumpToActivity(this, WebActivity::class.java, bundle)
                }

                btn_login -> {
                    // The checkbox is checked locally first, so no login request is made until the
                    // agreement is ticked.
                    if (!cb_agreement.isChecked) {
                        getString(R.string.please_agreement).showToast()
                        return@OnClickListener
                    }
                    val phone = et_phone.text.toString()
                    val smsCode = et_code.text.toString()
                    val code = et_teacher_id.text.toString()
                    // The et_teacher_id text is sent as the third login argument.
                    mViewModel?.studentLogin(phone, smsCode, code)
                }
            }
        }

        // All five views share one listener, and the when block tells them apart by the clicked
        // view.
        setOnClickListener(
            tv_agreement, tv_forget_pwd, tv_agreement_tip, btn_login, iv_send_code,
            clickListener = listener
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.apply {
            loginResult.observe(this@StudentLoginActivity, {
                // first marks success. On failure, second holds the message to show.
                if (it.first) {
                    jumpToActivity(this@StudentLoginActivity, MainActivity::class.java)
                    finish()
                } else {
                    it.second.showToast()
                }
            })

            sendCodeResult.observe(this@StudentLoginActivity, {
                // The message is shown whether or not sending the code succeeded.
                it.second.showToast()
            })
        }
    }

    override fun providerContentId(): Int = R.layout.activity_login_student
}
