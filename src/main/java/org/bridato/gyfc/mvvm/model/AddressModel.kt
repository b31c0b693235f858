/*
 * Exposes the address API calls as Observables. Each method passes the caller's RequestBody
 * unchanged to HttpRepository's API client and applies transformThread before returning, so
 * callers only need to subscribe; the model keeps no state between calls.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.ProvinceCityArea
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class AddressModel : BaseModel() {
    /**
     * FillOrderModel wraps this same getAllAddress call with the same result type.
     */
    fun getAllAddress(info: RequestBody): Observable<BaseRep<ArrayList<Address>>> {
        return HttpRepository.instance.getApiClass().getAllAddress(info)
                .transformThread()
    }

    fun deleteAddress(info: RequestBody): Observable<BaseRep<String>> {
        return HttpRepository.instance.getApiClass().deleteAddress(info)
                .transformThread()
    }

    fun addAddress(info: RequestBody): Observable<BaseRep<String>> {
        return HttpRepository.instance.getApiClass().addAddress(info)
                .transformThread()
    }

    fun getProvinceCityAres(info: RequestBody): Observable<BaseRep<ArrayList<ProvinceCityArea>>> {
        return HttpRepository.instance.getApiClass().getProvinceCityAres(info)
                .transformThread()
    }
}
