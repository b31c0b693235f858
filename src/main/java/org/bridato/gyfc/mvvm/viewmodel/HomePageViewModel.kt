/*
 * Pages through the news list with a lastId cursor. refresh resets the cursor to 0 and loadMore
 * keeps it, and both call getNewsList, which sends pageSize and lastId as strings. Each response
 * is published whole to newsResult, and a non-zero page lastId becomes the cursor for the next
 * load.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.OrdinaryNewsList
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.MoreHomeModel

class HomePageViewModel : BaseViewModel() {

    private val mModel = MoreHomeModel()

    private var lastId: Long = 0
    private var pageSize = 10

    val newsResult: MutableLiveData<OrdinaryNewsList> by lazy { MutableLiveData<OrdinaryNewsList>() }

    fun refresh() {
        lastId = 0
        getNewsList()
    }

    fun loadMore() {
        getNewsList()
    }

    private fun getNewsList() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, String>()
        params["pageSize"] = pageSize.toString()
        params["lastId"] = lastId.toString()
        mModel.getNewsList(params.toRequestBody())
            .subscribeUsual(object : OnHttpListener<OrdinaryNewsList> {
                override fun onSuccess(data: OrdinaryNewsList?) {
                    newsResult.value = data
                    // A missing page or a lastId of 0 is treated as the end of the list. lastId is
                    // then left unchanged and a no-more-news toast is shown, although newsResult
                    // has already received the data.
                    val id = data?.page?.lastId ?: 0L
                    if (id == 0L) {
                        "没有更多新闻".showToast()
                    } else {
                        lastId = id
                    }
                }

                // When the server gives no message, the same no-more-news text is shown.
                override fun onFailure(errorCode: Int, msg: String?) {
                    (msg ?: "没有更多新闻").showToast()
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }
}
