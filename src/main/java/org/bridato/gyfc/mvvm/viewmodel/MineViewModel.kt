/*
 * Sends the user's own-profile requests through MineModel and publishes each reply to a LiveData
 * field that the UI observes. Every request method follows the same path. It builds a HashMap of
 * parameters and turns it into a request body. It hands the model call and an OnHttpListener to
 * subscribeUsual, then registers the result with addTo under getMAutoDisposable. Success writes
 * the field, failure usually shows a toast, and completion mostly hides the loading indicator. The
 * record list is the one stateful flow: refreshMineRecord, loadMoreMineRecord and getMine share
 * the lastId cursor, so refreshMineRecord must be called to get the first page again.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.Pair
import org.bridato.gyfc.bean.GradeResult
import org.bridato.gyfc.bean.OssBean
import org.bridato.gyfc.bean.Record
import org.bridato.gyfc.bean.RecordChild
import org.bridato.gyfc.bean.Statistics
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.MineModel
import org.bridato.gyfc.util.UserUtils

open class MineViewModel : BaseViewModel() {

    val mModel = MineModel()
    val statisticsResult: MutableLiveData<Statistics> by lazy { MutableLiveData<Statistics>() }
    val resultOssBean = MutableLiveData<OssBean>()
    val mGradeResult: MutableLiveData<GradeResult> by lazy { MutableLiveData<GradeResult>() }

    /**
     * Fixed page size sent with every getMine request; nothing in this class changes it.
     */
    private var pageSize = 10
    /**
     * Paging cursor for getMine: 0 asks for the first page, and after a reply it holds the
     * server's last id so the next call continues from there.
     */
    private var lastId = 0
    /**
     * Holds only the latest page from getMine, replaced rather than appended, so an observer
     * showing a growing list must merge pages itself; it is set to null when the reply has no
     * list.
     */
    val recordData: MutableLiveData<ArrayList<RecordChild>> by lazy { MutableLiveData<ArrayList<RecordChild>>() }
    /**
     * The first value is the success flag; the second is the new avatar URL on success or an error
     * message on failure.
     */
    val updateResult: MutableLiveData<Pair<Boolean, String>> by lazy { MutableLiveData<Pair<Boolean, String>>() }
    /**
     * Point total taken from the integralSum key of the reply; null when the reply or the key is
     * missing.
     */
    val resultUserIntegral = MutableLiveData<String>()

    /**
     * 获取学时统计
     * */
    fun getStudyTime() {
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        addTo(
            subscribeUsual(
                mModel.getStudyTime(map.toRequestBody2()),
                object :
                    OnHttpListener<Statistics> {
                    override fun onSuccess(result: Statistics?) {
                        statisticsResult.value = result
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        showToast(msg ?: "获取学时统计失败")
                    }

                    // This method never turns the loading indicator on itself; it only turns it
                    // off here.
                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }

                }), getMAutoDisposable()
        )
    }

    /**
     * 获取阿里oss地址
     * */
    fun getOssHost(filename: String) {
        val map = HashMap<String, Any>()
        map["filename"] = filename
        addTo(
            subscribeUsual(
                mModel.getAliOssHost(map.toRequestBody()),
                object :
                    OnHttpListener<OssBean> {
                    override fun onSuccess(result: OssBean?) {
                        resultOssBean.value = result
                    }

                    // On failure this request only turns off the loading indicator: no toast is
                    // shown and resultOssBean is left unchanged, so observers receive nothing.
                    override fun onFailure(code: Int, msg: String?) {
                        showLoading(false)

                    }

                    // Unlike the other requests, completion here does not touch the loading
                    // indicator.
                    override fun onComplete() {
                        super.onComplete()
                    }

                }), getMAutoDisposable()
        )
    }

    /**上传记录**/
    fun recordAdd(url: String, coursewareId: Int, coursewareType: Int) {
        // The record ties an uploaded file URL to a courseware id and type.
        val map = HashMap<String, Any>()
        map["coursewareId"] = coursewareId
        map["url"] = url
        map["coursewareType"] = coursewareType
        addTo(
            subscribeUsual(
                mModel.recordAdd(map.toRequestBody2()),
                object : OnHttpListener<GradeResult> {
                    // Observers receive the GradeResult, which may be null, before the success
                    // toast appears.
                    override fun onSuccess(result: GradeResult?) {
                        mGradeResult.value = result
                        showToast("上传成功")
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        showToast(msg ?: "上传失败")
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }

                }), getMAutoDisposable()
        )
    }

    /**
     * Starts the list over: resetting lastId to 0 makes getMine request the first page again.
     */
    fun refreshMineRecord() {
        lastId = 0
        getMine()
    }

    /**
     * Keeps the current cursor, so this asks for the page after the last one received.
     */
    fun loadMoreMineRecord() {
        getMine()
    }

    //获取我的记录列表
    fun getMine() {
        val map = HashMap<String, Any>()
        // Example: a refresh sends lastId 0. If the reply's page.lastId is 57, the next load-more
        // sends 57, and a later reply with lastId 0 leaves 57 in place.
        map["lastId"] = (lastId)
        map["pageSize"] = (pageSize)
        addTo(
            subscribeUsual(
                mModel.getMine(map.toRequestBody2()),
                object : OnHttpListener<Record> {
                    override fun onSuccess(result: Record?) {
                        recordData.value = result?.dataList
                        // The page's lastId is the next cursor; 0 (no more) keeps the old one.
                        result?.page?.lastId?.takeIf { it != 0L }?.let { lastId = it.toInt() }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // Failures without a message are silent.
                        msg?.let { showToast(msg) }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }

                }), getMAutoDisposable()
        )
    }

    /**
     * Every profile field except the avatar is copied from the stored user info, so the other
     * fields are resent with their current values.
     */
    fun updateUserInfo(avatar: String) {
        logI("头像地址 $avatar")
        // Missing values default to birthday 0 and gender 1, and both are sent as strings.
        val birthday = UserUtils.getInstance().getUserInfo()?.birthday ?: 0L
        val gender = UserUtils.getInstance().getUserInfo()?.gender ?: 1
        val map = HashMap<String, Any>()
        map["avatarUrl"] = avatar
        map["nickname"] = UserUtils.getInstance().getUserInfo()?.nickname ?: ""
        map["birthday"] = birthday.toString()
        map["brief"] = UserUtils.getInstance().getUserInfo()?.brief ?: ""
        map["honor"] = UserUtils.getInstance().getUserInfo()?.honor ?: ""
        map["gender"] = gender.toString()
        map["address"] = UserUtils.getInstance().getUserInfo()?.address ?: ""

        addTo(
            subscribeUsual(
                mModel.updateUserInfo(map.toRequestBody()),
                object : OnHttpListener<Map<String, String>> {
                    override fun onSuccess(result: Map<String, String>?) {
                        // The stored user info is changed only after the server reports success,
                        // and only its avatarUrl is replaced.
                        updateResult.value = Pair(true, avatar)
                        val userInfo: UserInfo? = UserUtils.getInstance().getUserInfo()
                        userInfo?.avatarUrl = avatar
                        UserUtils.getInstance().saveUserInfo(userInfo)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        updateResult.value = Pair(false, msg ?: "更新失败")
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }

                }), getMAutoDisposable()
        )
    }

    //获取用户积分
    fun getUserIntegral() {
        val map = HashMap<String, Any>()
        // Falls back to 0 when no user info is stored.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId ?: 0
        addTo(
            subscribeUsual(
                mModel.getUserIntegral(map.toRequestBody2()),
                object : OnHttpListener<Map<String, String>> {
                    override fun onSuccess(result: Map<String, String>?) {
                        resultUserIntegral.value = result?.get("integralSum")
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        msg?.let { showToast(msg) }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }

                }), getMAutoDisposable()
        )
    }
}
