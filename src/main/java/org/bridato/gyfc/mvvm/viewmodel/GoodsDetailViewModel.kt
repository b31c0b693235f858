/*
 * Backs the goods detail screen. It loads a product's details, adds a product to the user's cart
 * and loads that cart, each through GoodsDetailModel. Every call shows a loading indicator, posts
 * a map as the request body, publishes its result to its LiveData field, hides the indicator in
 * onComplete and joins mAutoDisposable. The three calls share no state beyond the model and the
 * loading indicator.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.GoodsDetail
import org.bridato.gyfc.bean.MallCart
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.GoodsDetailModel
import org.bridato.gyfc.util.UserUtils

class GoodsDetailViewModel : BaseViewModel() {

    private val mModel = GoodsDetailModel()

    val resultGoodsDetail = MutableLiveData<GoodsDetail>()

    /**
     * Holds the server's Int on success. It holds null on failure or when the success carries no
     * value, so observers treat null as not added.
     */
    val resultAddMallCart = MutableLiveData<Int?>()

    val resultMallCart = MutableLiveData<MallCart>()

    /**
     * 获取商品详情
     */
    fun getGoodsDetail(goodsId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        // goodsId is sent as a String here and encoded with toRequestBody, while addMallCart sends
        // Long ids through toRequestBody2.
        map["goodsId"] = goodsId

        mModel.getGoodsDetail(map.toRequestBody()).subscribeUsual(object : OnHttpListener<GoodsDetail> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onSuccess(result: GoodsDetail?) {
                resultGoodsDetail.value = result
            }

            // Shows the server message, or a fixed fallback text when the message is null.
            override fun onFailure(code: Int, msg: String?) {
                (msg?:"获取详情失败").showToast()
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }

    fun addMallCart(productId: Long, goodsId: Long, number: Int) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        // Falls back to -1 with no logged-in user, unlike the 0 used in
        // FillOrderViewModel.submitBuyNow.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId?:-1
        map["productId"] = productId
        map["number"] = number
        map["goodsId"] = goodsId
        logI("加入购物车 $productId , $goodsId ,$number")
        mModel.addMallCar(map.toRequestBody2()).subscribeUsual(object : OnHttpListener<Int> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onSuccess(result: Int?) {
                resultAddMallCart.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                // Failure posts null instead of a toast, leaving the screen to decide what to
                // show.
                resultAddMallCart.value = null
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }

    fun getMyCart(){
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        // Uses the same -1 fallback as addMallCart.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId?:-1
        mModel.getMyCart(map.toRequestBody2()).subscribeUsual(object : OnHttpListener<MallCart> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onSuccess(result: MallCart?) {
                resultMallCart.value = result
            }

            // Failures are ignored: there is no toast, and resultMallCart keeps its previous
            // value.
            override fun onFailure(code: Int, msg: String?) {

            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }
}
