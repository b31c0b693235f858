/*
 * Drives the class-group screens by building a request body for each call, sending it through
 * StudentGroupModel and publishing the outcome on a matching LiveData field that the UI observes.
 * Every method opens the loading indicator before the request and closes it in onComplete. Most
 * failure handlers copy the code and message into mToastPair from BaseViewModel. Group listing
 * pages through results with the shared lastId cursor, so a call for a later page depends on the
 * previous page having arrived. Add, update, delete and template import report only a true or
 * false flag, not the changed data.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import kotlin.Pair

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.AddGroup
import org.bridato.gyfc.bean.CourseTemplate
import org.bridato.gyfc.bean.DataCourseTemplate
import org.bridato.gyfc.bean.Group
import org.bridato.gyfc.bean.GroupDetails
import org.bridato.gyfc.bean.MyStudent
import org.bridato.gyfc.bean.Student
import org.bridato.gyfc.bean.StudentGroupList
import org.bridato.gyfc.bean.UpdateGroup
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.StudentGroupModel
import org.bridato.gyfc.util.UserUtils

open class StudentGroupViewModel : BaseViewModel() {

    private val mModel: StudentGroupModel = StudentGroupModel()
    /**
     * Holds only the most recently fetched page, not a list built up across pages. It is set to
     * null after a failed list request, so observers must handle null.
     */
    val mGroupList: MutableLiveData<ArrayList<Group>> = MutableLiveData<ArrayList<Group>>()
    val mGroupDetails: MutableLiveData<GroupDetails> = MutableLiveData<GroupDetails>()
    /**
     * Shared by add and update, so an observer gets true or false without knowing which of the two
     * operations finished.
     */
    val mAddOrUpdate: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val mDel: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val mStudentList: MutableLiveData<ArrayList<Student>> = MutableLiveData<ArrayList<Student>>()

    val mCourseTemplateList: MutableLiveData<ArrayList<DataCourseTemplate>> = MutableLiveData<ArrayList<DataCourseTemplate>>()
    /**
     * Result flag for the importCourseTemplate function. Kotlin allows a property and a function
     * to share this name.
     */
    val importCourseTemplate: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Cleared to an empty string on refresh. Otherwise it holds the id of the last group received,
     * which is sent as lastId to fetch the following page.
     */
    private var lastId = ""


    fun getStudentGroupList(userId: Int, isRefresh: Boolean = true) {
        showLoading(true, R.string.loading_hint)
        // A refresh drops the cursor so paging starts over. With isRefresh false, the request
        // continues from the page received before it.
        if (isRefresh) {
            lastId = ""
        }
        val map: HashMap<String, Any> = HashMap()
        map["userId"] = userId.toString()
        map["pageSize"] = "10"
        map["lastId"] = lastId

        mModel.getStudentGroupList(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<StudentGroupList> {
                    override fun onSuccess(result: StudentGroupList?) {
                        result?.dataList?.let {
                            // The cursor moves only on a non-empty page. For example, if a page
                            // ends with a group of id 57, the next non-refresh call sends lastId
                            // "57". An empty page leaves lastId unchanged but still publishes the
                            // empty list, and a null dataList publishes nothing.
                            if (it.size > 0) {
                                lastId = it.last().id.toString()
                            }
                            mGroupList.value = it
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // Setting null lets observers tell a failed load from an empty page.
                        mToastPair.value = Pair(code, msg)
                        mGroupList.value = null
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    fun getStudentGroupDetails(creator: Int, classId: Int) {
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        // classId is put in the map as an Int and encoded with toRequestBody2, while the list
        // calls put string values and use toRequestBody.
        map["classId"] = classId

        mModel.getStudentGroupDetails(map.toRequestBody2())
                .subscribeUsual(object : OnHttpListener<GroupDetails> {
                    override fun onSuccess(result: GroupDetails?) {
                        // A null result is published as is.
                        mGroupDetails.value = result
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                        mGroupList.value = null
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    fun add(addUpdateGroup: AddGroup) {
        showLoading(true, R.string.loading_hint)
        // The AddGroup bean is turned into a JSON body by Gson instead of going through the map
        // helpers. By default its field names become the JSON keys.
        val body = RequestBody.create("application/json".toMediaType(), Gson().toJson(addUpdateGroup))

        // update uses the same model method, so only the bean type decides what is sent.
        mModel.addOrUpdate(body)
                .subscribeUsual(object : OnHttpListener<Any> {
                    override fun onSuccess(result: Any?) {
                        mAddOrUpdate.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                        mAddOrUpdate.value = false
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    fun update(addUpdateGroup: UpdateGroup) {
        showLoading(true, R.string.loading_hint)
        // Built the same way as in add, but from an UpdateGroup.
        val body = RequestBody.create("application/json".toMediaType(), Gson().toJson(addUpdateGroup))

        mModel.addOrUpdate(body)
                .subscribeUsual(object : OnHttpListener<Any> {
                    override fun onSuccess(result: Any?) {
                        mAddOrUpdate.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                        mAddOrUpdate.value = false
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    fun delGroup(id: Int) {
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        // As with the details call, the id is passed as a raw Int and encoded with toRequestBody2.
        map["id"] = id
        mModel.delGroup(map.toRequestBody2())
                .subscribeUsual(object : OnHttpListener<Any> {
                    override fun onSuccess(result: Any?) {
                        mDel.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                        mDel.value = false
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)

    }

    fun getStudentList() {
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        // Sends a fixed page size of 100 and the fixed cursor "0" and keeps no cursor, so repeated
        // calls ask for the same page.
        map["pageSize"] = "100"
        map["lastId"] = "0"

        mModel.getMyStudent(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<MyStudent> {
                    override fun onSuccess(result: MyStudent?) {
                        mStudentList.value = result?.dataList
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // On failure mStudentList keeps its previous value, unlike mGroupList,
                        // which is set to null.
                        mToastPair.value = Pair(code, msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    /**
     * 获取课程表模板
     */
    fun getCourseTemplateList(){
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        // The !! throws a NullPointerException when UserUtils holds no user info, before any
        // request is made. The id is passed through toInt() and then turned into a string.
        map["userId"] = UserUtils.getInstance().userInfo!!.userId.toInt().toString()
        map["pageSize"] = "100"
        map["lastId"] = "0"

        mModel.getCourseTemplateList(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<CourseTemplate> {
                    override fun onSuccess(result: CourseTemplate?) {
                        // A null result or a null dataList publishes null.
                        mCourseTemplateList.value = result?.dataList
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

    /**
     * 导入模板
     */
    fun importCourseTemplate(classId :Int,templateId:Int){
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        // Both ids are sent as strings. Success or failure is reported on the importCourseTemplate
        // property of the same name.
        map["classId"] = classId.toString()
        map["templateId"] = templateId.toString()

        mModel.importCourseTemplate(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<Any> {
                    override fun onSuccess(result: Any?) {
                        importCourseTemplate.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                        importCourseTemplate.value = false
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .addTo(mAutoDisposable)
    }

}
