/*
 * Fetches province, city and area entries and saves a delivery address, publishing results as
 * LiveData. Both calls show the loading hint, encode their map with toRequestBody2 and subscribe
 * through subscribeUsual. Each adds its subscription to mAutoDisposable and clears the hint in
 * onComplete. Adding and updating share one request, told apart only by whether an id is sent.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.ProvinceCityArea
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.AddressModel
import org.bridato.gyfc.util.UserUtils

class AddressViewModel : BaseViewModel() {

    private val mModel = AddressModel()
    val resultProvinceCityArea = MutableLiveData<ArrayList<ProvinceCityArea>>()
    val resultAddress = MutableLiveData<Boolean>()

    /**
     * pid defaults to 0 and is sent as a number. The list returned replaces
     * resultProvinceCityArea, and failures go to mToastPair instead.
     */
    fun getProvinceCityAres(pid: Int = 0) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any?>()
        map["pid"] = pid
        mModel.getProvinceCityAres(map.toRequestBody2())
                .subscribeUsual(object : OnHttpListener<ArrayList<ProvinceCityArea>> {
                    override fun onSuccess(result: ArrayList<ProvinceCityArea>?) {
                        resultProvinceCityArea.value = result
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mToastPair.value = Pair(code, msg)
                    }

                    override fun onError(s: String?) {
                        super.onError(s)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }
                }).addTo(mAutoDisposable)
    }

    /**
     * The numeric ids and isDefault go into the map as Int and Boolean values, not text.
     */
    fun addOrUpdateAddress(name: String, mobile: String, provinceId: Int, cityId: Int, areaId: Int, address: String, isDefault: Boolean, id: Long = -1) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any?>()
        map["userId"] = UserUtils.getInstance().userInfo?.userId.toString()
        map["name"] = name
        map["mobile"] = mobile
        map["provinceId"] = provinceId
        map["cityId"] = cityId
        map["areaId"] = areaId
        map["address"] = address
        map["isDefault"] = isDefault
        // -1 marks a new address: with the default the map has no id key, while id = 25 adds "id"
        // = 25, so the same call updates that record.
        if (id != -1L) {
            map["id"] = id
        }
        mModel.addAddress(map.toRequestBody2())
                .subscribeUsual(object : OnHttpListener<String> {
                    override fun onSuccess(result: String?) {
                        resultAddress.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // Only false reaches the screen; the failure code and message are not
                        // passed on.
                        resultAddress.value = false
                    }

                    override fun onError(s: String?) {
                        super.onError(s)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        showLoading(false)
                    }
                }).addTo(mAutoDisposable)

    }

}
