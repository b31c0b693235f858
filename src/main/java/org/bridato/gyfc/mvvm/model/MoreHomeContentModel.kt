/*
 * Exposes the list requests behind the expanded home content as Observables, each forwarding its
 * RequestBody to HttpRepository's API client and applying transformThread.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.CategoryContentList
import org.bridato.gyfc.bean.CourseList
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class MoreHomeContentModel : BaseModel() {

    fun getCategoryContentList(info: RequestBody): Observable<BaseRep<CategoryContentList>> {
        return HttpRepository.instance.getApiClass().getCategoryContentList(info)
                .transformThread()
    }

    /**
     * getCourseList and getContentCourseList call different endpoints but both decode into
     * CourseList, so one list handler can serve either.
     */
    fun getCourseList(info: RequestBody): Observable<BaseRep<CourseList>> {
        return HttpRepository.instance.getApiClass().getCourseList(info)
                .transformThread()
    }

    fun getContentCourseList(info: RequestBody): Observable<BaseRep<CourseList>> {
        return HttpRepository.instance.getApiClass().getContentCourseList(info)
                .transformThread()
    }

}
