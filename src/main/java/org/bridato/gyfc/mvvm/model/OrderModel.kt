/*
 * Each method hands its RequestBody unchanged to the same-named call on
 * HttpRepository.instance.apiClass and returns that Observable after transformThread wraps it. No
 * method keeps state or subscribes, so the caller decides when the request runs and reads the
 * BaseRep result.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.bean.OrderList
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：交易订单
 *
 */
class OrderModel : BaseModel() {

    //获取订单列表
    fun getOrderList(info: RequestBody): Observable<BaseRep<OrderList>> {
        return transformThread(
            HttpRepository.instance.apiClass.getOrderList(
                info
            )
        )
    }

    //获取订单详情
    fun getOrderDetail(info: RequestBody): Observable<BaseRep<OrderBean>> {
        return transformThread(
            HttpRepository.instance.apiClass.getOrderDetail(
                info
            )
        )
    }

    //支付信息
    fun getAppPayInfo(info: RequestBody): Observable<BaseRep<String>> {
        return transformThread(
            HttpRepository.instance.apiClass.getAppPayInfo(
                info
            )
        )
    }

    /**
     * The result is a plain string-to-string map rather than a typed bean, so callers read its
     * fields by key; VideoPlayModel.queryOrder reaches the same api call.
     */
    fun queryOrder(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.queryOrder(info))
    }

    fun repurchase(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.repurchase(info))
    }

    /**
     * confirm shares the map-typed result of queryOrder and repurchase, and only wraps the api
     * call.
     */
    fun confirm(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return transformThread(HttpRepository.instance.apiClass.confirm(info))
    }
}
