/*
 * Exposes the home screen's banner and category requests as Observables. Each goes through
 * HttpRepository's API client and transformThread, with nothing cached here.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.CategoryContent
import org.bridato.gyfc.bean.CategoryWithCourse
import org.bridato.gyfc.bean.HomeBanners
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class HomeFragmentModel : BaseModel() {

    fun getHomeBanners(info: RequestBody): Observable<BaseRep<HomeBanners>> {
        return HttpRepository.instance.getApiClass().getHomeBanners(info)
                .transformThread()
    }

    /**
     * Unlike getHomeBanners, both category calls take no RequestBody, so this model passes the API
     * client no parameters.
     */
    fun getCategoryWithContent(): Observable<BaseRep<ArrayList<CategoryContent>>> {
        return HttpRepository.instance.getApiClass().getCategoryWithContent()
                .transformThread()
    }

    fun getCategoryWithCourse(): Observable<BaseRep<ArrayList<CategoryWithCourse>>> {
        return HttpRepository.instance.getApiClass().getCategoryWithCourse()
                .transformThread()
    }
}
