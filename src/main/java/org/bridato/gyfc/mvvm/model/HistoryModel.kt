/*
 * Exposes the score-history request as an Observable, forwarding the RequestBody to
 * HttpRepository's API client and applying transformThread.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.HistoryResult
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class HistoryModel : BaseModel() {

    fun getScoreHistory(info: RequestBody): Observable<BaseRep<HistoryResult>> {
        return HttpRepository.instance.getApiClass().getScoreHistory(info)
                .transformThread()
    }
}
