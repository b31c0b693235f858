/*
 * Loads one category's goods list in pages using a lastId cursor. getCategoryList sends
 * categoryId, lastId and pageSize through TreasureModel.geGoodsList and publishes each response to
 * resultClassifyChildProduct. It then moves lastId forward from the response's page. Loading is
 * shown before the request and hidden in onComplete.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.ClassifyChildProduct
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.TreasureModel

class MoreListViewModel : BaseViewModel() {

    private val mModel: TreasureModel = TreasureModel()

    val resultClassifyChildProduct: MutableLiveData<ClassifyChildProduct> = MutableLiveData()

    private var pageSize: Int = 10

    /**
     * Paging cursor sent with each request; it starts at 0 and changes only when a response
     * carries a non-zero page lastId.
     */
    private var lastId: Long = 0

    fun getCategoryList(categoryId: Long) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["categoryId"] = categoryId
        item["lastId"] = lastId
        item["pageSize"] = pageSize
        subscribeUsual(mModel.geGoodsList(item.toRequestBody2()),
            object : OnHttpListener<ClassifyChildProduct> {
                override fun onSuccess(result: ClassifyChildProduct?) {
                    resultClassifyChildProduct.value = result
                    // The local lastId shadows the field, hence the qualified assignment below.
                    // Example: page.lastId 57 makes the next call send lastId 57, while a missing
                    // or zero value shows the no-more-data toast and leaves the cursor unchanged.
                    val lastId: Long = result?.page?.lastId?.toLong() ?: 0L
                    if (lastId == 0L) {
                        showToast("没有更多数据")
                    } else {
                        this@MoreListViewModel.lastId = lastId
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    showToast(msg ?: "没有更多数据")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }
}
