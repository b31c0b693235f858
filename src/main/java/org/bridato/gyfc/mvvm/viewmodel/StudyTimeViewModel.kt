/*
 * Loads study-time statistics for a user through StudyTimeModel and publishes the Statistics
 * result on statisticsResult. When no user id is given, the logged-in user's id from UserUtils is
 * sent instead. Failures go straight to a toast with the server message or a fixed fallback text,
 * and onComplete closes the loading indicator.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.bean.Statistics
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.StudyTimeModel
import org.bridato.gyfc.util.UserUtils

class StudyTimeViewModel : BaseViewModel() {

    private val mModel: StudyTimeModel by lazy { StudyTimeModel() }

    val statisticsResult: MutableLiveData<Statistics> by lazy { MutableLiveData<Statistics>() }

    /**
     * 获取学时
     */
    fun getStudyTime(userId: String = "") {
        val map: HashMap<String, Any> = HashMap()
        if (userId.isEmpty()) {
            // If userInfo is null, Kotlin's toString on the null value sends the text "null".
            map["userId"] = UserUtils.getInstance().userInfo?.userId.toString()
        } else {
            map["userId"] = userId
        }
        mModel.getStudyTime(map.toRequestBody2())
                .subscribeUsual(object : OnHttpListener<Statistics> {
                    override fun onSuccess(result: Statistics?) {
                        statisticsResult.value = result
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        showToast(msg ?: "获取学时统计失败")
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

}
