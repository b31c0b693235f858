/*
 * Exposes the video play-list request as an Observable, passing the RequestBody unchanged to
 * HttpRepository's API client and applying transformThread.
 */
package org.bridato.gyfc.mvvm.model

import io.reactivex.Observable
import okhttp3.RequestBody
import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.VideoPlay
import org.bridato.gyfc.ext.transformThread
import org.bridato.gyfc.http.HttpRepository

class AudioPlayModel : BaseModel() {

    fun getVideoPlayList(info: RequestBody): Observable<BaseRep<VideoPlay>> {
        return HttpRepository.instance.getApiClass().getVideoPlayList(info)
                .transformThread()
    }
}
