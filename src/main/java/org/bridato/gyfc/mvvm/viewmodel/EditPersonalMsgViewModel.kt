/*
 * Turns profile form values into a string-keyed request for LoginModel.updateUserInfo, then
 * refetches the user and refreshes the locally cached UserInfo. The teacher and student entry
 * points normalize input the same way: an empty avatar falls back to the cached avatarUrl or an
 * empty string, an empty birth becomes the current time, and the sex text maps to 1, 2 or -1. The
 * teacher path also sends real name, identity card and bank card. updateUserInfo reports a
 * (success, message) pair through updateResult and, on completion, chains getUserInfo, whose
 * onComplete hides the loading indicator shown before the update.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.date2TimeStamp
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.LoginModel
import org.bridato.gyfc.util.UserUtils

/**
 * 编辑老师或学生的个人信息
 */
class EditPersonalMsgViewModel : BaseViewModel() {

    private val mModel = LoginModel()

    /**
     * 保存成功 true 失败 false
     */
    val updateResult by lazy { MutableLiveData<Pair<Boolean, String>>() }

    /**
     * 更新老师信息
     */
    fun updateTeacherUserInfo(
        nickname: String,
        birth: String,
        address: String,
        brief: String,
        honor: String,
        sex: String,
        realNme: String,
        identityCard: String,
        bankCard: String,
        avatar: String = ""
    ) {
        // Logs the raw birth text before it is converted.
        logI("birth = $birth")
        // An empty avatar sends the cached URL; with no cached user the field is an empty string.
        val mediaUrl = if (avatar.isEmpty()) {
            UserUtils.getInstance().getUserInfo()?.avatarUrl ?: ""
        } else {
            avatar
        }
        val birthStamp = if (birth.isEmpty()) {
            // An empty birth is sent as the current epoch milliseconds.
            System.currentTimeMillis()
        } else {
            birth.date2TimeStamp()
        }
        // 性别：男 1，女 2，其它 -1
        val gender = when (sex) {
            "男" -> {
                1
            }
            "女" -> {
                2
            }
            else -> -1
        }
        // Shown here, but hidden only when the follow-up getUserInfo completes.
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, String>()
        params["avatarUrl"] = mediaUrl
        params["nickname"] = nickname
        // The Long timestamp is sent as its decimal string.
        params["birthday"] = birthStamp.toString()
        params["brief"] = brief
        params["honor"] = honor
        // For example, "女" gives 2 and is sent as "2"; any other text, including empty, is sent as
        // "-1".
        params["gender"] = gender.toString()
        params["address"] = address
        // These three keys are added only on the teacher path.
        params["realNme"] = realNme
        params["identityCard"] = identityCard
        params["bankCard"] = bankCard
        updateUserInfo(params)
    }

    /**
     * 更新学生信息
     */
    fun updateStudentUserInfo(
        nickname: String,
        birth: String,
        address: String,
        brief: String,
        honor: String,
        sex: String,
        avatar: String = ""
    ) {
        // Same avatar fallback as the teacher path.
        val mediaUrl = if (avatar.isEmpty()) {
            UserUtils.getInstance().getUserInfo()?.avatarUrl ?: ""
        } else {
            avatar
        }
        val birthStamp = if (birth.isEmpty()) {
            System.currentTimeMillis()
        } else {
            birth.date2TimeStamp()
        }
        // 性别：男 1，女 2，其它 -1
        val gender = when (sex) {
            "男" -> {
                1
            }
            "女" -> {
                2
            }
            else -> -1
        }
        // Hidden later by getUserInfo's onComplete, as on the teacher path.
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, String>()
        params["avatarUrl"] = mediaUrl
        params["nickname"] = nickname
        params["birthday"] = birthStamp.toString()
        params["brief"] = brief
        params["honor"] = honor
        params["gender"] = gender.toString()
        params["address"] = address
        updateUserInfo(params)
    }


    private fun updateUserInfo(params: HashMap<String, String>) {
        // Success posts true with a fixed message whatever the result holds; failure posts false
        // with the server message or a fallback.
        val subscribe = mModel.updateUserInfo(params.toRequestBody()).subscribeUsual(object :
            OnHttpListener<Map<String, String>> {
            override fun onSuccess(result: Map<String, String>?) {
                updateResult.value = Pair(true, "更新成功")
            }

            override fun onFailure(code: Int, msg: String?) {
                updateResult.value = Pair(false, msg ?: "更新失败")
            }

            override fun onComplete() {
                super.onComplete()
                // Refetches the profile after the update so that the cached user reflects the
                // saved fields.
                getUserInfo()
            }
        })
        subscribe.addTo(mAutoDisposable)
    }

    private fun getUserInfo() {
        val subscription = mModel.getUserInfo()
            .subscribeUsual(object : OnHttpListener<UserInfo> {

                override fun onSuccess(result: UserInfo?) {
                    // 保存 token，并使用新的详情信息更新本地缓存
                    val userInfo = UserUtils.getInstance().getUserInfo()
                    // Saves nothing when no user is cached locally.
                    userInfo?.let {
                        // The fetched info is given the cached token before it replaces the cache.
                        result?.token = it.token
                        UserUtils.getInstance().saveUserInfo(result)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    // Ends the loading state begun before the update request.
                    showLoading(false)
                }

                // A failed refetch is ignored, which leaves the old cache in place; updateResult
                // has already been posted.
                override fun onFailure(code: Int, msg: String?) {

                }
            })
        subscription.addTo(mAutoDisposable)
    }

}
