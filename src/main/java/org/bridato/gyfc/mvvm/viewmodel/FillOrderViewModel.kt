/*
 * Runs the order-filling screen. It fetches an order number and the user's addresses, then submits
 * an order either as a buy-now purchase or from the cart. Next it fetches a payment string from
 * the server and hands it to the Alipay SDK's PayTask, and on a success status it asks the server
 * to confirm the trade. Each server call shows a loading indicator, sends a map built from the
 * logged-in user's info plus the arguments, publishes its outcome on one of the LiveData fields,
 * and hides the indicator in onComplete. Data flows from the order number into getAppPayInfo, and
 * from the pair in resultPayInfo into goPay; queryOrder is reached only from goPay. Every
 * subscription is added to the shared mAutoDisposable.
 */
package org.bridato.gyfc.mvvm.viewmodel

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.AliResult
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.FillOrderModel
import org.bridato.gyfc.util.JsonUtil
import org.bridato.gyfc.util.UserUtils

class FillOrderViewModel : BaseViewModel() {

    private val mModel = FillOrderModel()

    /**
     * Nullable because onSuccess passes the server list straight through, null included.
     */
    val resultAddress = MutableLiveData<ArrayList<Address>?>()

    val resultOrderNumber = MutableLiveData<String>()

    val resultSubmit = MutableLiveData<String>()

    /**
     * The first value is the order number given to getAppPayInfo, and the second is the server's
     * payment string, which is meant for goPay's orderInfo.
     */
    val resultPayInfo = MutableLiveData<Pair<String, String>>()

    /**
     * Set to true both when the server confirms the trade and when the payment status is not the
     * success status. It marks the end of the payment flow, not that payment went through.
     */
    val queryOrderStatus = MutableLiveData<Boolean?>()

    fun getOrderNumber() {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        // With no logged-in user this becomes the text "null", because toString is applied to the
        // nullable id.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        mModel.getOrderNumber(map.toRequestBody()).subscribeUsual(object : OnHttpListener<Map<String, String>> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onSuccess(result: Map<String, String>?) {
                // Only a present orderSn is published; a missing key leaves resultOrderNumber
                // untouched, so observers get no update.
                result?.get("orderSn")?.let {
                    resultOrderNumber.value = it
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                // Only server messages are shown; a null message produces no toast.
                msg?.showToast()
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }

    /**
     *
     *  立即购买提交
     */
    fun submitBuyNow(orderSn: String, goodsId: Long, productId: Long, payNumber: Int
                     , addressId: Long, message: String, couponId: Long? = null) {
        val map = HashMap<String, Any>()
        // Here userId and loginType stay numeric with 0 as the fallback, while submitMallCart
        // sends them as strings.
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId?:0L
        map["loginType"] = UserUtils.getInstance().getUserInfo()?.loginType?:0
        map["orderSn"] = orderSn
        map["goodsId"] = goodsId
        map["productId"] = productId
        map["payNumber"] = payNumber
        map["addressId"] = addressId
        map["message"] = message
        submitOrder(map.toRequestBody2())
    }

    /**
     *
     *   购物车提交
     */
    fun submitMallCart(orderSn: String, addressId: Long, message: String, couponId: Long? = null) {
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        map["loginType"] = UserUtils.getInstance().getUserInfo()?.loginType.toString()
        map["orderSn"] = orderSn
        // The cart submit always sends cartId 0, whatever the arguments.
        map["cartId"] = 0L
        map["addressId"] = addressId
        map["message"] = message
        submitOrder(map.toRequestBody2())
    }


    /**
     * Shared by both submit paths; the buy-now and cart bodies differ only in the fields they put
     * in the map.
     */
    private fun submitOrder(info: RequestBody) {
        showLoading(true, R.string.loading_hint)
        mModel.submitOrder(info).subscribeUsual(object : OnHttpListener<Map<String, String>> {
            override fun onError(error: String?) {
                super.onError(error)
            }
            override fun onSuccess(result: Map<String, String>?) {
                // Unlike getOrderNumber, a missing orderSn key posts null, so observers must
                // handle null.
                resultSubmit.value = result?.get("orderSn")
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.showToast()
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

        }).addTo(mAutoDisposable)
    }


    fun getAllAddress() {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        mModel.getAllAddress(map.toRequestBody()).subscribeUsual(object : OnHttpListener<ArrayList<Address>> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onSuccess(result: ArrayList<Address>?) {
                resultAddress.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.showToast()
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        }).addTo(mAutoDisposable)

    }

    /**
     * 用户App下单支付参数
     */
    fun getAppPayInfo(orderSn: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        // loginType is fixed to 1 here rather than read from the user info as in the submit calls.
        map["loginType"] = 1
        map["orderSn"] = orderSn

        mModel.getAppPayInfo(map.toRequestBody2()).subscribeUsual(object : OnHttpListener<String> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onFailure(code: Int, msg: String?) {
                "支付失败".showToast()

            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

            override fun onSuccess(result: String?) {
                // A null or empty payment string gets the same toast as onFailure and publishes
                // nothing; the check makes the `!!` below non-throwing.
                if (result.isNullOrEmpty()) {
                    "支付失败".showToast()
                } else {
                    resultPayInfo.value = Pair(orderSn, result!!)
                }
            }
        }).addTo(mAutoDisposable)
    }

    /**
     *
     * 支付宝支付
     */
    fun goPay(orderInfo: String, orderSn: String, activity: Activity) {
        showLoading(true, R.string.loading_hint)
        // payV2 waits until the payment finishes and returns its result map, so the call sits
        // inside an Observable and transformThread decides where it runs.
        val obser = Observable.create<Map<String, String>> {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            it.onNext(result)
            it.onComplete()
        }

        val d = obser.transformThread().subscribe { result ->
            logI("支付回调信息 $result")
            // Hidden before branching; queryOrder shows it again if the success branch continues.
            showLoading(false)
            val resultInfo = result["result"]
            val resultStatus = result["resultStatus"]
            // Only resultStatus "9000" with a non-null result body leads to the server query. For
            // example, {resultStatus:"9000", result:"{...trade_no:"T1"...}"} calls
            // queryOrder(orderSn, "T1"), while any other status shows memo and sets
            // queryOrderStatus to true.
            if (resultStatus == "9000" && resultInfo != null) {
                val aliResult = JsonUtil.getInstance().fromJson(resultInfo, AliResult::class.java)
                // If the parsed response or its trade_no is missing, nothing further happens:
                // there is no query and queryOrderStatus is not set.
                aliResult.alipay_trade_app_pay_response?.trade_no?.let {
                    queryOrder(orderSn, it)
                }
            } else {
                result["memo"]?.showToast()
                queryOrderStatus.value = true
            }
        }
        d.addTo(mAutoDisposable)
    }

    /**
     * Confirms the payment with the server using the Alipay trade number together with the order
     * number.
     */
    private fun queryOrder(orderSn: String,tradeNo: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["tradeNo"] = tradeNo
        map["orderSn"] = orderSn
        mModel.queryOrder(map.toRequestBody2()).subscribeUsual(object : OnHttpListener<Map<String, String>> {
            override fun onError(error: String?) {
                super.onError(error)
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }

            override fun onSuccess(result: Map<String, String>?) {
                logI("查询订单信息 $result")
                // The returned map is only logged; any success sets the flag to true.
                queryOrderStatus.value = true
            }

            // Failure only shows a toast and leaves queryOrderStatus unchanged, so the screen gets
            // no end signal.
            override fun onFailure(code: Int, msg: String?) {
                "暂时未查询到支付宝支付信息".showToast()
            }
        }).addTo(mAutoDisposable)
    }
}
