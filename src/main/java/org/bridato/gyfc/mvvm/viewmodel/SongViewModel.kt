/*
 * Fetches a song course's details by courseId through SongModel and publishes them to
 * mSongDetails, on top of what it inherits from VideoPlayViewModel. Loading is shown before the
 * request and hidden in onComplete.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.SongDetails
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.SongModel

class SongViewModel : VideoPlayViewModel() {

    private val mSongModel: SongModel = SongModel()


    val mSongDetails = MutableLiveData<SongDetails>()

    fun getSongCourseDetail(courseId: String) {
        showLoading(true, R.string.loading_hint)

        subscribeUsual(mSongModel.getSongCourseDetail(courseId), object : OnHttpListener<SongDetails> {
            override fun onSuccess(result: SongDetails?) {
                mSongDetails.value = result
            }

            override fun onFailure(code: Int, msg: String?) {
                // Failures are not toasted here; the code and message go as a pair to the
                // inherited mToastPair for observers to handle.
                mToastPair.value = Pair(code, msg)
            }

            override fun onComplete() {
                showLoading(false)
            }
        }).addTo(mAutoDisposable)


    }
}
