/*
 * Profile edit screen that fills its text fields from the cached user info and sends the edited
 * values through EditPersonalMsgViewModel. initView sets up the save button and then prefills the
 * fields through showMsg. The save button picks the teacher or student update by loginType.
 * subscribeUi adds an observer that shows the update result as a toast.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.activity_edit_personal_msg.*

import org.bridato.gyfc.R
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.timeStamp2YMDD2
import org.bridato.gyfc.mvvm.viewmodel.EditPersonalMsgViewModel
import org.bridato.gyfc.util.UserUtils

class EditPersonalMsgActivity : BaseActivity<EditPersonalMsgViewModel>() {
    override fun providerViewModel() = EditPersonalMsgViewModel::class.java

    override fun providerTitleView(): View? {
        // Uses this layout's tool_bar, so the base initView sets the title and back icon on it.
        return tool_bar
    }


    override fun initView() {
        super.initView()
        // Pans the window so the focused field stays visible above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        btn_sure.setOnClickListener {
            val nickName = et_nick_name.text.toString()
            val birth = et_birth.text.toString()
            val address = et_address.text.toString()
            val personMsg = et_person_msg.text.toString()
            val personHonor = et_person_honor.text.toString()
            val sex = et_sex.text.toString()
            // Fields are sent as typed, including empty strings. A teacher (loginType 2) also sends
            // the real name, ID card and bank card.
            if (UserUtils.getInstance().userInfo?.loginType == 2) {
                mViewModel?.updateTeacherUserInfo(nickName, birth, address, personMsg, personHonor, sex,
                    et_name.text.toString(), et_id_card.text.toString(), et_bank_card.text.toString())
            } else {
                mViewModel?.updateStudentUserInfo(nickName, birth, address, personMsg, personHonor, sex)
            }
        }
        // Runs after the listener is set; the fields stay empty when no user info is cached.
        showMsg()
    }

    /**
     * 根据用户信息来展示值
     *
     */
    private fun showMsg() {
        val userInfo = UserUtils.getInstance().userInfo

        if (userInfo != null) {
            et_nick_name.setText(userInfo.nickname)
            et_birth.setText(userInfo.birthday.timeStamp2YMDD2())
            et_address.setText(userInfo.address)
            et_person_msg.setText(userInfo.brief)
            et_person_honor.setText(userInfo.honor)
            // Gender 1 and 2 map to the two labels and any other value leaves the field blank; on
            // save the field's text is sent back as typed.
            et_sex.setText(
                when (userInfo.gender) {
                    1 -> {
                        "男"
                    }
                    2 -> {
                        "女"
                    }
                    else -> {
                        ""
                    }
                }
            )
            // The teacher-only fields are filled for every user but are only sent when loginType
            // is 2.
            et_name.setText(userInfo.realname)
            et_id_card.setText(userInfo.identityCard)
            et_bank_card.setText(userInfo.bankCard)
        }
    }

    override fun subscribeUi() {
        // Calling super first keeps the base toast, loading and login-timeout observers.
        super.subscribeUi()
        mViewModel?.updateResult?.observe(this, Observer {
            // The second value is shown whether the update succeeded or not.
            if (it.first) {
                showToast(it.second)
            } else {
                showToast(it.second)
            }
        })
    }

    override fun providerContentId(): Int {
        return R.layout.activity_edit_personal_msg
    }

    override fun providerTitleRes(): Int {
        return R.string.edit_msg
    }
}
