/*
 * Exposes the news-list request as an Observable, forwarding the RequestBody to HttpRepository's
 * API client and applying transformThread before returning.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.OrdinaryNewsList
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class MoreHomeModel : BaseModel() {

    fun getNewsList(info: RequestBody): Observable<BaseRep<OrdinaryNewsList>> {
        return HttpRepository.instance.getApiClass().getNewsList(info)
                .transformThread()
    }

}
