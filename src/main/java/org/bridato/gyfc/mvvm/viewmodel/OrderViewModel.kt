/*
 * Drives the order screens: paged order lists, Alipay payment, repurchase and receipt
 * confirmation, each sent as a request through OrderModel whose outcome goes to a LiveData or a
 * toast. Payment runs in a fixed order: getAppPayInfo emits the pay string with its orderSn on
 * resultPayInfo, and goPay hands that string to the Alipay PayTask. On a successful status goPay
 * calls queryOrder with the returned trade_no, which sets queryOrderStatus. Every network call
 * shows loading first and hides it in onComplete.
 */
package org.bridato.gyfc.mvvm.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.alipay.sdk.app.PayTask

import io.reactivex.Observable

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.AliResult
import org.bridato.gyfc.bean.OrderList
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.OrderModel
import org.bridato.gyfc.util.JsonUtil
import org.bridato.gyfc.util.UserUtils

class OrderViewModel : BaseViewModel() {

    private val mModel: OrderModel = OrderModel()

    val resultOrder: MutableLiveData<OrderList> = MutableLiveData()

    /**
     * First is the orderSn and second the pay string from getAppPayInfo, matching goPay's orderSn
     * and orderInfo arguments.
     */
    val resultPayInfo: MutableLiveData<Pair<String, String>> = MutableLiveData()

    /**
     * Set to true only after queryOrder succeeds; nothing in this class sets it to false.
     */
    val queryOrderStatus: MutableLiveData<Boolean> = MutableLiveData()

    val resultConfirm: MutableLiveData<Boolean> = MutableLiveData()

    private var mPageSize: Int = 10
    /**
     * lastId cursor for getOrderList; it is reset to 0 on refresh and advanced from each
     * response's page.lastId.
     */
    private var mLastId = 0L

    /**
     * 获取订单列表
     * @param showType  订单状态
     */
    fun getOrderList(showType: Int, isRefresh: Boolean = false) {

        // A refresh restarts paging from cursor 0, whatever page was last loaded.
        if (isRefresh) mLastId = 0

        logI("mLastId =====  $mLastId")
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        item["showType"] = showType
        item["pageSize"] = mPageSize
        item["lastId"] = mLastId

        subscribeUsual(mModel.getOrderList(item.toRequestBody2()),
            object : OnHttpListener<OrderList> {
                override fun onSuccess(result: OrderList?) {
                    resultOrder.value = result

                    // Example: with cursor 0 and a response lastId of 120, the next call sends
                    // 120. A later response with a null page or lastId 0 shows the no-more-data
                    // toast and keeps 120, so calling again resends 120.
                    val lastId = result?.page?.lastId ?: 0
                    if (lastId == 0L) {
                        showToast("没有更多数据")
                    } else {
                        this@OrderViewModel.mLastId = lastId
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    showToast(msg ?: "获取订单失败")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    /**
     * 获取App支付参数
     * @param orderSn 订单号
     */
    fun getAppPayInfo(orderSn: String) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()
        item["loginType"] = 1
        item["orderSn"] = orderSn


        subscribeUsual(mModel.getAppPayInfo(item.toRequestBody2()),
            object : OnHttpListener<String> {
                override fun onSuccess(result: String?) {
                    when {
                        // A null or empty pay string counts as a payment failure, and
                        // resultPayInfo is not updated.
                        result.isNullOrEmpty() -> showToast("支付失败")

                        else -> {
                            //获取下单成功，返回结果
                            resultPayInfo.value = Pair(orderSn, result)
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    // The server message is ignored here; every failure shows the same
                    // payment-failed toast.
                    showToast("支付失败")
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            }).addTo(mAutoDisposable)
    }

    /**
     * 支付
     */
    fun goPay(orderInfo: String, orderSn: String, activity: Activity) {
        showLoading(true, R.string.loading_hint)

        // payV2 is called inside Observable.create, so the payment call runs only when the
        // observable is subscribed below, emitting the result map once and then completing.
        val observable = Observable.create<Map<String, String>> { emitter ->
            val alipay = PayTask(activity)
            val result: Map<String, String> =
                alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            emitter.onNext(result)
            emitter.onComplete()
        }

        // Only an onNext handler is supplied, so loading is hidden when the result map arrives.
        transformThread(observable).subscribe {
            logI("支付回调信息 $it")
            showLoading(false)

            val result = it["result"]

            when {
                // Only resultStatus "9000" with a non-null result string leads to the order query;
                // any other status shows the memo, if there is one.
                it["resultStatus"] == "9000" && result != null -> {
                    // The result string is parsed as JSON into AliResult. If
                    // alipay_trade_app_pay_response or trade_no is null, nothing further happens
                    // and no toast appears.
                    val aliResult = JsonUtil.getInstance().fromJson(result, AliResult::class.java)

                    aliResult.alipay_trade_app_pay_response?.apply {
                        //查询订单支付状态
                        trade_no?.apply {
                            queryOrder(orderSn, this)
                        }
                    }
                }
                else -> it["memo"]?.let { msg -> showToast(msg) }
            }
        }.addTo(mAutoDisposable)
    }

    /**
     * Checks the payment on the server using the trade number and the order number. Any success,
     * whatever the returned map contains, sets queryOrderStatus to true.
     */
    private fun queryOrder(orderSn: String, tradeNo: String) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["tradeNo"] = tradeNo
        item["orderSn"] = orderSn

        subscribeUsual(mModel.queryOrder(item.toRequestBody2()), object : OnHttpListener<Map<String, String>> {
            override fun onSuccess(result: Map<String, String>?) {
                logI("查询订单信息 $result")
                queryOrderStatus.value = true
            }

            override fun onFailure(code: Int, msg: String?) {
                showToast("暂时未查询到支付宝支付信息")
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }

    /**
     * 一键回购
     */
    fun repurchase(orderSn: String) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["orderSn"] = orderSn
        item["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()

        // Success shows an added-to-cart toast and publishes nothing; a failure with a null
        // message stays silent.
        subscribeUsual(mModel.repurchase(item.toRequestBody2()), object : OnHttpListener<Map<String, String>> {
            override fun onSuccess(result: Map<String, String>?) {
                logI("查询订单信息 $result")
                showToast("加入购物车成功")
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { showToast(it) }
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }

    /**
     * 确认收货
     */
    fun confirm(orderSn: String) {
        showLoading(true, R.string.loading_hint)

        val item = hashMapOf<String, Any>()
        item["orderSn"] = orderSn
        item["userId"] = UserUtils.getInstance().getUserInfo()?.userId.toString()

        subscribeUsual(mModel.confirm(item.toRequestBody2()), object : OnHttpListener<Map<String, String>> {
            override fun onSuccess(result: Map<String, String>?) {
                // Only success reaches resultConfirm, always with true. A failure shows the server
                // message, or nothing when that message is null.
                resultConfirm.value = true
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { showToast(it) }
            }

            override fun onComplete() {
                super.onComplete()
                showLoading(false)
            }
        }).addTo(mAutoDisposable)
    }
}
