package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.ext.addTo
import org.bridato.gyfc.ext.subscribeUsual
import org.bridato.gyfc.http.listener.AutoDisposable
import org.bridato.gyfc.http.listener.OnHttpListener

/**
 * 描述：ViewModel的基类
 * The view (BaseActivity or BaseFragment) observes mToastPair, showLoadingDialogWithMsg and
 * loginOverTime, and binds mAutoDisposable to its lifecycle through bindLifecycle.
 */
open class BaseViewModel : ViewModel() {

    /**
     * (code, message): the message may be a string resource id, a String or any other object.
     */
    val mToastPair = MutableLiveData<Pair<Int, Any?>>()

    /**
     * (show, message resource id); -1 keeps the dialog's current text.
     */
    val showLoadingDialogWithMsg = MutableLiveData<Pair<Boolean, Int>>()

    /**
     * Server code 1002, 1004 or 1005 of a request made through subscribeUsual; the view logs out.
     */
    val loginOverTime = MutableLiveData<Int>()

    /**
     * A field, so that the Kotlin getter getMAutoDisposable() below can sit beside it.
     */
    @JvmField
    val mAutoDisposable = AutoDisposable()

    fun getMAutoDisposable() = mAutoDisposable

    fun showLoading(show: Boolean, msgRes: Int = -1) {
        showLoadingDialogWithMsg.value = Pair(show, msgRes)
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        mAutoDisposable.bindTo(lifecycle)
    }

    /**
     * Called by the view when it is destroyed: pending requests are cancelled.
     */
    fun onDestroy() {
        mAutoDisposable.onDestroy()
    }

    /**
     * Same as the extension, with this view model's loginOverTime handed on, so token errors log
     * the user out.
     */
    fun <T : Any> subscribeUsual(observable: Observable<BaseRep<T>>, listener: OnHttpListener<T>): Disposable =
        observable.subscribeUsual(listener, loginOverTime)

    fun addTo(disposable: Disposable, autoDisposable: AutoDisposable) = disposable.addTo(autoDisposable)
}
