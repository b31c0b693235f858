/*
 * Loads the current user's addresses and deletes one by id, reporting results through LiveData for
 * a screen to observe. Each call turns on the loading hint and builds a map keyed by the current
 * userId. It sends that map through AddressModel as a request body and ties the subscription to
 * mAutoDisposable. onComplete turns the hint off.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.http.listener.OnHttpListener
import org.bridato.gyfc.mvvm.model.AddressModel
import org.bridato.gyfc.util.UserUtils

class AddressListViewModel : BaseViewModel() {
    private val mModel = AddressModel()
    /**
     * Set to the server's list on success, which may be null.
     */
    val resultAddress = MutableLiveData<ArrayList<Address>>()
    /**
     * True after a successful delete, false when the server reports failure; the failure message
     * is not passed on.
     */
    val resultDeleteAddress = MutableLiveData<Boolean>()

    fun getAllAddress() {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any?>()
        // If userInfo is null, the userId sent is the text "null", since toString is called on a
        // nullable value.
        map["userId"] = UserUtils.getInstance().userInfo?.userId.toString()
        mModel.getAllAddress(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<ArrayList<Address>> {
                    override fun onSuccess(result: ArrayList<Address>?) {
                        resultAddress.value = result
                    }

                    // Nothing is posted on failure, so resultAddress keeps its last value; the
                    // failure is shown as a toast.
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

    fun deleteAddress(addressId: String) {
        showLoading(true, R.string.loading_hint)
        val map = HashMap<String, Any?>()
        map["userId"] = UserUtils.getInstance().userInfo?.userId.toString()
        map["id"] = addressId
        mModel.deleteAddress(map.toRequestBody())
                .subscribeUsual(object : OnHttpListener<String> {
                    override fun onSuccess(result: String?) {
                        resultDeleteAddress.value = true
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        resultDeleteAddress.value = false
                    }

                    // Errors go only to the base handler, so neither LiveData changes.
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
