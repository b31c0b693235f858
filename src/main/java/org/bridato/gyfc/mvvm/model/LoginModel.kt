/*
 * Exposes login, verification-code and user-info requests as Observables. Each method forwards to
 * HttpRepository's API client and applies transformThread, keeping no login state here.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class LoginModel : BaseModel() {

    fun loginTeacher(info: RequestBody): Observable<BaseRep<UserInfo>> {
        return HttpRepository.instance.getApiClass().loginTeacher(info)
                .transformThread()
    }

    fun senCode(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().senCode(info)
                .transformThread()
    }

    /**
     * getUserInfo is the only call here without a RequestBody.
     */
    fun getUserInfo(): Observable<BaseRep<UserInfo>> {
        return HttpRepository.instance.getApiClass().getUserInfo()
                .transformThread()
    }

    /**
     * MineModel wraps this same updateUserInfo call with the same result type.
     */
    fun updateUserInfo(info: RequestBody): Observable<BaseRep<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().updateUserInfo(info)
                .transformThread()
    }
}
