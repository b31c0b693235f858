/*
 * Extends VideoPlayViewModel with a call that loads the audio items of one content entry into
 * mAudioList. The request goes through AudioPlayModel's getVideoPlayList with a toRequestBody map.
 * It shows the loading hint until onComplete and is added to mAutoDisposable.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Video
import org.bridato.gyfc.bean.VideoPlay
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.AudioPlayModel

/**
 * 视频和音频的播放
 */
class AudioPlayViewModel : VideoPlayViewModel() {

    private val mAudioPlayModel: AudioPlayModel = AudioPlayModel()
    val mAudioList = MutableLiveData<ArrayList<Video>>()

    fun getAudioPlayList(contentId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any>()
        map["contentId"] = contentId
        // Only one page of size "100" is requested; no further pages are fetched.
        map["pageSize"] = "100"

        mAudioPlayModel.getVideoPlayList(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<VideoPlay> {
                    override fun onSuccess(result: VideoPlay?) {
                        // A null result sets mAudioList to null rather than leaving the old list.
                        mAudioList.value = result?.dataList
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                    }

                    override fun onError(s: String?) {
                        super.onError(s)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                }).addTo(mAutoDisposable)
    }

}
