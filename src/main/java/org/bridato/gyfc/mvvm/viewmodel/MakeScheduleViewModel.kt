/*
 * Drives a schedule-making screen by sending requests through MakeScheduleModel and publishing
 * each decoded result into a LiveData field that a view observes. Every request method follows the
 * same steps: switch the loading indicator on, build a parameter map or a JSON body, subscribe
 * with an OnHttpListener, and register the subscription with the inherited mAutoDisposable. On
 * success the bean is written to its LiveData, on failure the code and message go to the inherited
 * mToastPair, and onComplete switches the loader off. The methods do not depend on each other and
 * can be called in any order.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.HistoryScore
import org.bridato.gyfc.bean.LoadSchedule
import org.bridato.gyfc.bean.MakeScheduleUpLoad
import org.bridato.gyfc.bean.MyStudent
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.bean.StudentCurrentWeekTable
import org.bridato.gyfc.bean.StudentDetails
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.MakeScheduleModel
import org.bridato.gyfc.util.UserUtils

class MakeScheduleViewModel : HomeFragmentViewModel() {

    /**
     * Single model instance through which every request in this class is sent.
     */
    private val mMakeScheduleModel: MakeScheduleModel = MakeScheduleModel()

    val studentDetails = MutableLiveData<StudentDetails>()
    /**
     * Only ever set to true, after a successful makeTimetable; a failure leaves it untouched and
     * is reported through mToastPair instead.
     */
    val makeTimetable = MutableLiveData<Boolean>()
    /**
     * Reports both outcomes of teacherScore, true on success and false on failure, so an observer
     * can react to either one.
     */
    val scoreResult = MutableLiveData<Boolean>()

    val myStudentList = MutableLiveData<ArrayList<Student>>()
    fun getMyStudent() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        // Both values are fixed strings, so this method always issues one request with pageSize
        // "100" and lastId "0" and never asks for a further page.
        params["pageSize"] = "100"
        params["lastId"] = "0"
        mMakeScheduleModel.getMyStudent(params.toRequestBody())
            .subscribeUsual(object : OnHttpListener<MyStudent> {
                override fun onSuccess(result: MyStudent?) {
                    // A null result or a null dataList posts null, so observers of myStudentList
                    // must accept null.
                    myStudentList.value = result?.dataList
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    fun teacherScore(score: String, userId: String) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["score"] = score
        params["userId"] = userId
        mMakeScheduleModel.teacherScore(params.toRequestBody())
            .subscribeUsual(object : OnHttpListener<Any> {
                override fun onSuccess(result: Any?) {
                    // The toast is shown in addition to setting scoreResult, so the view should
                    // not show its own success message as well.
                    showToast("评分成功")
                    scoreResult.value = true
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                    // The failure toast comes from mToastPair, and scoreResult is also set to
                    // false so an observer waiting on it is told the request ended.
                    scoreResult.value = false
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    fun getStudentDetail(id: Int) {
        showLoading(true, R.string.loading_hint)
        // The id is passed straight to the model rather than wrapped in a request body like the
        // other calls.
        mMakeScheduleModel.getStudentDetail(id)
            .subscribeUsual(object : OnHttpListener<StudentDetails> {
                override fun onSuccess(result: StudentDetails?) {

                    // A null result is posted as is and overwrites any earlier details.
                    studentDetails.value = result

                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    val mHistoryScore = MutableLiveData<HistoryScore>()
    //获取学生历史成绩
    fun getStudentHistoryScore(monthNum: String, studentId: String, lastMonth: String) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["monthNum"] = monthNum
        params["studentId"] = studentId
        params["lastMonth"] = lastMonth
        // All three arguments are forwarded unchanged as strings; no format or range check is made
        // here.
        mMakeScheduleModel.getStudentHistoryScore(params.toRequestBody())
            .subscribeUsual(object : OnHttpListener<HistoryScore> {
                override fun onSuccess(result: HistoryScore?) {

                    mHistoryScore.value = result

                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }


    /**
     * 获取学生课表信息
     */
    val mStudentCurrentWeekTable = MutableLiveData<StudentCurrentWeekTable>()

    fun getTimetableOfCurrWeek() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        // The student id comes from the logged-in user, not from an argument; if getUserInfo()
        // returns null, the safe call gives null and toString() sends the text "null".
        params["studentId"] = UserUtils.instance.getUserInfo()?.userId.toString()

        mMakeScheduleModel
            .getTimetableOfCurrWeek(params.toRequestBody())
            .subscribeUsual(object : OnHttpListener<StudentCurrentWeekTable> {
                override fun onSuccess(result: StudentCurrentWeekTable?) {
                    // Unlike the other handlers, a null result is skipped here, so the LiveData
                    // keeps its previous table.
                    result?.let {
                        mStudentCurrentWeekTable.value = result
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    /**
     * 新建课表
     */
    fun makeTimetable(makeScheduleUpLoad: MakeScheduleUpLoad) {
        showLoading(true, R.string.loading_hint)
        // The whole upload bean is serialised with Gson into an application/json body instead of
        // going through the map-based toRequestBody helpers.
        mMakeScheduleModel.makeTimetable(
            RequestBody.create(
                "application/json".toMediaType(),
                Gson().toJson(makeScheduleUpLoad)
            )
        ).subscribeUsual(object : OnHttpListener<Any> {
            override fun onSuccess(result: Any?) {
                makeTimetable.value = true
            }

            override fun onFailure(code: Int, msg: String?) {
                mToastPair.value = Pair(code, msg)
            }

            override fun onComplete() {
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }

    /**
     * 获取上周课表信息
     */
    val mLoadSchedule = MutableLiveData<LoadSchedule>()

    fun getTimetableOfLastWeek(studentId: Int) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        // studentId stays an Int and is encoded with toRequestBody2, whereas most other calls here
        // send string values through toRequestBody.
        params["studentId"] = studentId

        mMakeScheduleModel
            .getTimetableOfLastWeek(params.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<LoadSchedule> {
                override fun onSuccess(result: LoadSchedule?) {
                    mLoadSchedule.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }

                override fun onComplete() {
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }


}
