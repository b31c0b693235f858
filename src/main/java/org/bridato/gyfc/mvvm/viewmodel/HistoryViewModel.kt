/*
 * Loads a student's score history page by page and regroups the flat list into week-based groups
 * for the screen. refreshData resets the lastMonth cursor and loadMoreData keeps it. Both go
 * through getScoreHistory, which posts studentId, monthNum and lastMonth, then stores the server's
 * lastDate as the cursor for the next call. Each successful response replaces historyResult with
 * the groups built from that page alone. The loading indicator is shown before each request and
 * hidden in onComplete.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GroupHistoryResult
import org.bridato.gyfc.bean.HistoryResult
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.timeFormat
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.HistoryModel
import org.bridato.gyfc.util.UserUtils

class HistoryViewModel : BaseViewModel() {

    private val mModel: HistoryModel by lazy { HistoryModel() }

    val historyResult: MutableLiveData<ArrayList<GroupHistoryResult>> by lazy { MutableLiveData<ArrayList<GroupHistoryResult>>() }

    /**
     * Paging cursor. 0 asks for the first page, and after each success it is replaced by the
     * response's lastDate, or by 0 when that is absent.
     */
    private var lastMonth: Long = 0
    private var monthNum = 6

    fun refreshData() {
        lastMonth = 0
        getScoreHistory()
    }

    fun loadMoreData() {
        getScoreHistory()
    }

    fun getScoreHistory() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        // With no stored user info, the request still goes out with an empty studentId.
        params["studentId"] = UserUtils.getInstance().getUserInfo()?.userId ?: ""
        params["monthNum"] = monthNum
        params["lastMonth"] = lastMonth
        mModel.getScoreHistory(params.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<HistoryResult> {
                override fun onSuccess(data: HistoryResult?) {
                    val result = ArrayList<GroupHistoryResult>()
                    var item: GroupHistoryResult? = null
                    // Each entry with weekNo 1 closes the group being built and opens a new one,
                    // so a run of entries from one weekNo 1 up to the next forms one group.
                    data?.histories?.forEach { historyResultChild ->
                        if (historyResultChild.weekNo == 1) {
                            item?.let { result.add(it) }
                            item = GroupHistoryResult()
                        }
                        val start = historyResultChild.start.timeFormat()
                        val end = historyResultChild.end.timeFormat()
                        // The label is built from the two formatted times with their first five
                        // characters cut off.
                        historyResultChild.time = "${start.substring(5, start.length)}-${
                            end.substring(
                                5,
                                start.length
                            )
                        }"
                        // titleTime keeps the first seven characters of the formatted start.
                        historyResultChild.titleTime = start.substring(0, 7)
                        item?.histories?.add(historyResultChild)
                    }
                    // No later weekNo 1 entry closes the last group, so it is added after the
                    // loop.
                    item?.let { result.add(it) }
                    lastMonth = data?.lastDate ?: 0
                    historyResult.value = result
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    msg?.showToast()
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }
}
