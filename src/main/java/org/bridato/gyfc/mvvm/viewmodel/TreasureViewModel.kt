/*
 * Loads recommended goods and the category list through TreasureModel and publishes them on
 * resultHeadCategory and resultCategory. getRecommendGoods resets the lastId cursor and calls
 * getCategoryList from its onComplete, so one call refreshes both lists. The loading indicator it
 * opens is closed by the category request. getCategoryList moves lastId forward using the page
 * info in each response.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Category
import org.bridato.gyfc.bean.RecommendGoods
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.TreasureModel

class TreasureViewModel : BaseViewModel() {

    private val mModel: TreasureModel = TreasureModel()

    val resultCategory: MutableLiveData<Category> = MutableLiveData<Category>()
    val resultHeadCategory: MutableLiveData<ArrayList<RecommendGoods>> = MutableLiveData<ArrayList<RecommendGoods>>()

    /**
     * 上一页的最后id
     */
    private var lastId: Long = 0
    /**
     * Sent as pageSize. goodsNum is sent with it, and needQueryGoods is set to true; all three go
     * as strings.
     */
    private var pageSize = 100
    private var goodsNum = 100

    //获取分类数据
    fun getCategoryList() {
        showLoading(true, R.string.loading_hint)
        val map: HashMap<String, Any> = HashMap()
        map["pageSize"] = pageSize.toString()
        map["lastId"] = lastId.toString()
        map["needQueryGoods"] = true.toString()
        map["goodsNum"] = goodsNum.toString()

        mModel.geCategoryList(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<Category?> {
                    override fun onSuccess(result: Category?) {
                        resultCategory.value = result
                        // This local lastId shadows the field, hence the this@TreasureViewModel
                        // below. A missing page or a lastId of 0 shows the no-more toast and keeps
                        // the old cursor. For example, a response with lastId 120 makes the next
                        // call send "120".
                        val lastId = result?.page?.lastId ?: 0
                        if (lastId == 0L) {
                            showToast("没有更多")
                        } else {
                            this@TreasureViewModel.lastId = lastId
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // Uses the same no-more text when the server sends no message.
                        showToast(msg ?: "没有更多")
                    }


                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }


                }
                ).addTo(mAutoDisposable)
    }

    //获取推荐商品，完成后重新加载分类数据
    fun getRecommendGoods() {
        showLoading(true, R.string.loading_hint)
        // Reset before the request so that the getCategoryList called from onComplete starts from
        // cursor 0.
        lastId = 0
        mModel.getRecommendGoods()
                .subscribeUsual(object : OnHttpListener<ArrayList<RecommendGoods>?> {
                    override fun onSuccess(result: ArrayList<RecommendGoods>?) {
                        resultHeadCategory.value = result
                    }

                    override fun onComplete() {
                        super.onComplete()
                        getCategoryList()
                    }

                    // Failure is ignored here, and resultHeadCategory keeps its previous value.
                    override fun onFailure(code: Int, msg: String?) {
                    }
                }
                ).addTo(mAutoDisposable)
    }

}
