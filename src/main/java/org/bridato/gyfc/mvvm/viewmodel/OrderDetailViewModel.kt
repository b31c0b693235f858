/*
 * Fetches one order's detail. getOrderList sends the current userId and the given orderSn through
 * OrderModel.getOrderDetail and publishes the OrderBean to resultOrder. On failure it toasts the
 * server message or a fallback. Loading is shown before the call and hidden in onComplete.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.OrderModel
import org.bridato.gyfc.util.UserUtils

class OrderDetailViewModel : BaseViewModel() {

    private val mModel: OrderModel = OrderModel()

    val resultOrder: MutableLiveData<OrderBean> = MutableLiveData()

    /**
     * 获取订单详情
     */
    fun getOrderList(orderSn: String) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        // Calling toString() on a null userId or on missing user info yields the text "null", and
        // that text is what gets sent in that case.
        item["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        item["orderSn"] = orderSn
        subscribeUsual(mModel.getOrderDetail(item.toRequestBody2()),
            object : OnHttpListener<OrderBean> {
                override fun onSuccess(result: OrderBean?) {
                    resultOrder.value = result
                }

                override fun onFailure(code: Int, msg: String?) {
                    showToast(msg ?: "获取订单详情失败")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }
}
