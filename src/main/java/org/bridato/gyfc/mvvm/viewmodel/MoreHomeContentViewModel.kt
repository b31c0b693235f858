/*
 * Fetches a category's content list, a paged course list and per-content course schedules through
 * MoreHomeContentModel, publishing each to its own LiveData. Every method shows the loading
 * indicator before its request and hides it in onComplete. Failures are reported on mToastPair as
 * a (code, message) pair. Only getCourseList is paged, using the string cursor lastId; the
 * schedule requests ask for a page size of 100 in a single call.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.Pair
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.CategoryContentList
import org.bridato.gyfc.bean.CourseList
import org.bridato.gyfc.bean.Data
import org.bridato.gyfc.bean.TeachCategoryContentX
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.MoreHomeContentModel

open class MoreHomeContentViewModel : BaseViewModel() {

    private val mModel = MoreHomeContentModel()
    val mCategoryContentList = MutableLiveData<CategoryContentList>()
    val mCourseList = MutableLiveData<ArrayList<Data>>()
    val mCourseListSchedule = MutableLiveData<ArrayList<Data>>()
    /**
     * Pairs the content item with its course list, so observers know which item the list belongs
     * to.
     */
    val mCourseListScheduleX = MutableLiveData<Pair<TeachCategoryContentX, ArrayList<Data>>>()

    /**
     * String cursor for getCourseList: empty means the first page; otherwise it holds the id of
     * the last course received.
     */
    private var lastId = ""

    /**
     * 根据栏目获取内容列表
     * */
    fun getCategoryContentList(categoryId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["categoryId"] = categoryId

        addTo(subscribeUsual(
            mModel.getCategoryContentList(map.toRequestBody()),
            object : OnHttpListener<CategoryContentList> {
                override fun onSuccess(result: CategoryContentList?) {
                    mCategoryContentList.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                }


                override fun onComplete() {
                    showLoading(false)
                }

            }), getMAutoDisposable())
    }

    /**
     * 获取专栏课程列表
     * */
    fun getCourseList(secondCategoryId: String, isRefresh: Boolean = true, pageSize: String = "10") {
        showLoading(true, R.string.loading_hint)
        if (isRefresh) {
            lastId = ""
        }
        val map = HashMap<String, Any>()
        map["secondCategoryId"] = secondCategoryId
        map["pageSize"] = pageSize
        map["lastId"] = lastId

        addTo(subscribeUsual(
            mModel.getCourseList(map.toRequestBody()),
            object : OnHttpListener<CourseList> {
                override fun onSuccess(result: CourseList?) {
                    // A null reply or a null list returns early, so mCourseList is not updated and
                    // observers receive nothing.
                    result ?: return
                    val itemList = result.dataList ?: return
                    // Example: a page ending with id 42 sets lastId to "42". An empty page keeps
                    // the old cursor but still posts the empty list, which observers can read as
                    // the end.
                    if (itemList.size > 0) {
                        lastId = itemList.last().id.toString()
                    }
                    mCourseList.value = itemList
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                    // Posting null lets observers tell a failed request apart from an empty page.
                    mCourseList.value = null
                }


                override fun onComplete() {
                    showLoading(false)
                }

            }), getMAutoDisposable())
    }

    /**
     * 获取专栏课程日程
     * */

    fun getCourseListSchedule(contentId: String) {
        showLoading(true, R.string.loading_hint)

        val map = HashMap<String, Any>()
        map["contentId"] = contentId
        map["pageSize"] = "100"

        addTo(subscribeUsual(
            mModel.getContentCourseList(map.toRequestBody()),
            object : OnHttpListener<CourseList> {
                override fun onSuccess(result: CourseList?) {
                    result ?: return
                    val itemList = result.dataList ?: return
                    mCourseListSchedule.value = itemList
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                    mCourseListSchedule.value = null
                }


                override fun onComplete() {
                    showLoading(false)
                }

            }), getMAutoDisposable())
    }

    /**
     * 获取专栏课程日程
     * */

    fun getCourseListSchedule(data: TeachCategoryContentX) {
        showLoading(true, R.string.loading_hint)

        val map = HashMap<String, Any>()
        // The item's id is sent as a string, matching the other overload.
        map["contentId"] = data.id.toString()
        map["pageSize"] = "100"

        addTo(subscribeUsual(
            mModel.getContentCourseList(map.toRequestBody()),
            object : OnHttpListener<CourseList> {
                override fun onSuccess(result: CourseList?) {
                    result ?: return
                    val itemList = result.dataList ?: return
                    mCourseListScheduleX.value = Pair(data, itemList)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mToastPair.value = Pair(code, msg)
                    mCourseListSchedule.value = null
                }


                override fun onComplete() {
                    showLoading(false)
                }

            }), getMAutoDisposable())
    }
}
