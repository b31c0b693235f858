/*
 * Exposes the personal-page requests as Observables: study statistics, profile updates, OSS host
 * info, record submission and points. Each method forwards the caller's RequestBody to
 * HttpRepository's API client and applies transformThread, and the model keeps nothing between
 * calls.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.GradeResult
import org.bridato.gyfc.bean.OssBean
import org.bridato.gyfc.bean.Record
import org.bridato.gyfc.bean.Statistics
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class MineModel : BaseModel() {
    fun getStudyTime(info: RequestBody): Observable<BaseRep<Statistics>> {
        return HttpRepository.instance.getApiClass().getStudyTime(info)
                .transformThread()
    }

    /**
     * Issues the same API call as LoginModel.updateUserInfo, with the same result type.
     */
    fun updateUserInfo(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().updateUserInfo(info)
                .transformThread()
    }

    fun getAliOssHost(info: RequestBody): Observable<BaseRep<OssBean>> {
        return HttpRepository.instance.getApiClass().getAliOssHost(info)
                .transformThread()
    }

    fun recordAdd(info: RequestBody): Observable<BaseRep<GradeResult>> {
        return HttpRepository.instance.getApiClass().recordAdd(info)
                .transformThread()
    }

    fun getMine(info: RequestBody): Observable<BaseRep<Record>> {
        return HttpRepository.instance.getApiClass().getMine(info)
                .transformThread()
    }

    /**
     * Integral data comes back as a plain String-to-String map, not a typed bean.
     */
    fun getUserIntegral(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().getUserIntegral(info)
                .transformThread()
    }
}
