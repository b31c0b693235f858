/*
 * Asks for a song course's details from a bare courseId string sent with no request body, and
 * returns the transformThread-wrapped Observable without subscribing.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.SongDetails
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

/**
 * Model：跟唱视频列表
 *
 */
class SongModel : BaseModel() {

    fun getSongCourseDetail(
        courseId: String
    ): Observable<BaseRep<SongDetails>> {
        return transformThread(HttpRepository.instance.apiClass.getSongCourseDetail(courseId))
    }

}
