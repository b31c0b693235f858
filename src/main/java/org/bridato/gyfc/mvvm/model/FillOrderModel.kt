/*
 * Groups the API calls behind order filling, from address lookup through submission, payment info
 * and order queries. Each method forwards its RequestBody to HttpRepository's API client and
 * returns the Observable after transformThread. The model holds no state, so the order in which
 * these requests run is left entirely to the caller.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.OrderBean
import org.bridato.gyfc.bean.WxPath
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class FillOrderModel : BaseModel() {
    fun getAllAddress(info: RequestBody): Observable<BaseRep<ArrayList<Address>>> {
        return HttpRepository.instance.getApiClass().getAllAddress(info)
                .transformThread()
    }

    /**
     * submitOrder, getOrderNumber and queryOrder all return a loose String-to-String map, so field
     * names are checked only by whoever reads the result.
     */
    fun submitOrder(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().submitOrder(info)
                .transformThread()
    }

    fun getOrderNumber(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().getOrderNumber(info)
                .transformThread()
    }

    fun getPath(info: RequestBody): Observable<BaseRep<WxPath>> {
        return HttpRepository.instance.getApiClass().getPath(info)
                .transformThread()
    }

    fun getOrderDetail(info: RequestBody): Observable<BaseRep<OrderBean>> {
        return HttpRepository.instance.getApiClass().getOrderDetail(info)
                .transformThread()
    }

    /**
     * Payment info is typed as a plain String payload, not a bean.
     */
    fun getAppPayInfo(info: RequestBody): Observable<BaseRep<String>> {
        return HttpRepository.instance.getApiClass().getAppPayInfo(info)
                .transformThread()
    }

    fun queryOrder(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().queryOrder(info)
                .transformThread()
    }
}
