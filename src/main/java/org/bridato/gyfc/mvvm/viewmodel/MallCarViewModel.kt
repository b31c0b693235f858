/*
 * Backs a shopping-cart screen: each method sends one cart operation for the current user through
 * GoodsDetailModel and publishes what the server returns. Fetching, deleting, updating a quantity
 * and changing the checked state all write their MallCart result to resultMallCart, so a single
 * observer sees the cart after any of them, while checkout writes to resultCheckOutMallCart. Each
 * call switches the loading indicator on first and off in onComplete, after the listener's default
 * onComplete has run. Failures are shown as toasts, and subscriptions are registered with the
 * inherited mAutoDisposable.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.MallCart
import org.bridato.gyfc.bean.MallCartCheckOut
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.GoodsDetailModel
import org.bridato.gyfc.util.UserUtils

class MallCarViewModel : BaseViewModel() {

    /**
     * All cart requests go through this goods-detail model.
     */
    private val mModel: GoodsDetailModel = GoodsDetailModel()

    /**
     * Shared by getMyCart, deleteMallCart, updateMallCart and checkMallCart; each one replaces the
     * whole cart with the server's reply, including null.
     */
    val resultMallCart = MutableLiveData<MallCart>()
    val resultCheckOutMallCart = MutableLiveData<MallCartCheckOut>()

    fun getMyCart() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        // When no user info is available, userId falls back to -1 and the request is still sent;
        // the same fallback is used in every method below.
        params["userId"] = UserUtils.instance.getUserInfo()?.userId ?: -1
        mModel.getMyCart(params.toRequestBody2()).subscribeUsual(object : OnHttpListener<MallCart> {
            override fun onSuccess(result: MallCart?) {
                resultMallCart.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                // The server message is preferred, and the fixed text is used only when msg is
                // null.
                showToast(msg ?: "获取购物车失败")
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        })
            .addTo(mAutoDisposable)
    }

    fun deleteMallCart(productIds: ArrayList<Long>) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["userId"] = UserUtils.instance.getUserInfo()?.userId ?: -1
        // The whole list is stored as one map value; toRequestBody2 decides how it is encoded.
        params["productIds"] = productIds
        mModel.deleteMallCart(params.toRequestBody2()).subscribeUsual(object :
            OnHttpListener<MallCart> {
            override fun onSuccess(result: MallCart?) {
                resultMallCart.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                showToast(msg ?: "删除购物车失败")
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        })
            .addTo(mAutoDisposable)
    }

    fun updateMallCart(productId: Long, number: Int, goodsId: Long, cartId: Long) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["userId"] = UserUtils.instance.getUserInfo()?.userId ?: -1
        params["productId"] = productId
        // number is sent as given, with no check here for zero or negative counts.
        params["number"] = number
        params["goodsId"] = goodsId
        params["cartId"] = cartId

        mModel.updateMallCart(params.toRequestBody2()).subscribeUsual(object :
            OnHttpListener<MallCart> {
            override fun onSuccess(result: MallCart?) {
                resultMallCart.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                showToast(msg ?: "更新商品失败")
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        })
            .addTo(mAutoDisposable)
    }

    fun checkMallCart(productIds: ArrayList<Long>, isChecked: Boolean) {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["userId"] = UserUtils.instance.getUserInfo()?.userId ?: -1
        params["productIds"] = productIds
        // The same isChecked value is applied to every id in productIds, so checking and
        // unchecking use separate calls.
        params["isChecked"] = isChecked
        mModel.checkMallCart(params.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<MallCart> {
                override fun onSuccess(result: MallCart?) {
                    resultMallCart.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    showToast(msg ?: "选中商品失败")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            })
            .addTo(mAutoDisposable)
    }

    fun checkOutMallCart() {
        showLoading(true, R.string.loading_hint)
        val params = HashMap<String, Any>()
        params["userId"] = UserUtils.instance.getUserInfo()?.userId ?: -1
        // cartId is always sent as 0 for checkout; no caller value is used.
        params["cartId"] = 0
        mModel.checkOutMallCart(params.toRequestBody2())
            .subscribeUsual(object : OnHttpListener<MallCartCheckOut> {
                override fun onSuccess(result: MallCartCheckOut?) {
                    resultCheckOutMallCart.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    // Unlike the other cart calls, a null message shows no toast at all, so this
                    // failure can pass silently.
                    msg?.let {
                        showToast(it)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    // The listener's default onComplete runs first and the loader is hidden
                    // afterwards, the same order as in the other methods.
                    showLoading(false)
                }
            })
            .addTo(mAutoDisposable)
    }


}
