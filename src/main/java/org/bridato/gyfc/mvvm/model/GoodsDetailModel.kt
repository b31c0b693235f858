/*
 * Exposes goods-detail and shopping-cart requests as Observables. Every method hands the caller's
 * RequestBody to HttpRepository's API client and applies transformThread before returning, and the
 * model keeps no cart state of its own.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.GoodsDetail
import org.bridato.gyfc.bean.MallCart
import org.bridato.gyfc.bean.MallCartCheckOut
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class GoodsDetailModel: BaseModel() {

    fun getGoodsDetail(info:RequestBody): Observable<BaseRep<GoodsDetail>> {
        return HttpRepository.instance.getApiClass().getGoodsDetail(info)
                .transformThread()
    }

    /**
     * Adding to the cart yields an Int payload rather than the cart itself.
     */
    fun addMallCar(info: RequestBody): Observable<BaseRep<Int>>{
        return HttpRepository.instance.getApiClass().addMallCar(info)
                .transformThread()
    }

    fun getMyCart(info: RequestBody): Observable<BaseRep<MallCart>>{
        return HttpRepository.instance.getApiClass().getMyCart(info)
                .transformThread()
    }

    /**
     * Delete, update and check all share the MallCart result type with getMyCart, so one handler
     * can process the reply of any of them.
     */
    fun deleteMallCart(info:RequestBody):Observable<BaseRep<MallCart>>{
        return HttpRepository.instance.getApiClass().deleteMallCart(info)
                .transformThread()
    }

    fun updateMallCart(info:RequestBody):Observable<BaseRep<MallCart>>{
        return HttpRepository.instance.getApiClass().updateMallCart(info)
                .transformThread()
    }

    fun checkMallCart(info:RequestBody):Observable<BaseRep<MallCart>>{
        return HttpRepository.instance.getApiClass().checkMallCart(info)
                .transformThread()
    }
    /**
     * Checkout switches to the MallCartCheckOut type instead of MallCart.
     */
    fun checkOutMallCart(info:RequestBody):Observable<BaseRep<MallCartCheckOut>>{
        return HttpRepository.instance.getApiClass().checkOutMallCart(info)
                .transformThread()
    }
}
