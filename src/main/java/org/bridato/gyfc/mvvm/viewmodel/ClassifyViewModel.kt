/*
 * Loads one page of categories through TreasureModel and publishes it on resultCategory, with a
 * loading indicator shown while the request runs. lastId is the paging cursor: refresh resets it
 * to 0, and each successful response moves it to the server's page.lastId. A zero cursor leaves it
 * unchanged and shows a toast. Each subscription is added to mAutoDisposable.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Category
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.TreasureModel

class ClassifyViewModel : BaseViewModel() {

    private val mModel = TreasureModel()

    val resultCategory = MutableLiveData<Category>()

    private var pageSize = 100

    private var goodsNum = 100

    private var lastId: Long = 0

    fun refresh() {
        // Sends the next request from the first page instead of the last stored cursor.
        lastId = 0
        getCategoryList()
    }

    /**
     * 分页查询分类
     */
    fun getCategoryList() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["pageSize"] = pageSize
        // This is 0 after refresh; otherwise it is the cursor from the last non-zero successful
        // page.
        params["lastId"] = lastId
        params["needQueryGoods"] = false
        params["goodsNum"] = goodsNum
        val subscription = mModel.geCategoryList(params.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<Category> {
                override fun onSuccess(result: Category?) {
                    // The result is posted even when it is null or marks the last page, before the
                    // cursor is checked.
                    resultCategory.value = result
                    // A null result or page counts as 0. For example, page.lastId 57 makes the
                    // next call send lastId 57, while 0 keeps the old cursor and toasts instead.
                    val nowLastId = result?.page?.lastId ?: 0
                    if (nowLastId == 0L) {
                        showToast("没有更多数据")
                    } else {
                        lastId = nowLastId
                    }
                }

                override fun onFailure(code: Int, msg: String?) {

                    showToast(msg ?: "没有更多数据")
                }

                override fun onComplete() {
                    super.onComplete()
                    // The loading indicator is hidden here rather than in onSuccess or onFailure.
                    showLoading(false)
                }
            })
        subscription.addTo(mAutoDisposable)
    }

}
