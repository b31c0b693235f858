/*
 * Forwards a statistics request body unchanged to apiClass.getStudyTime and returns the resulting
 * Observable of Statistics after transformThread, without subscribing or keeping state.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.Statistics
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：我的上课统计
 *
 */
class StudyTimeModel : BaseModel() {

    //我的上课统计
    fun getStudyTime(
        info: RequestBody
    ): Observable<BaseRep<Statistics>> {
        return transformThread(HttpRepository.instance.apiClass.getStudyTime(info))
    }

}
