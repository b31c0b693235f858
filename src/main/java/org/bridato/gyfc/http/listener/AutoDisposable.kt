/*
 * Collects RxJava subscriptions and disposes them all when the bound Lifecycle reaches ON_DESTROY.
 * Call bindTo before add, because bindTo registers this observer and creates the composite that
 * add fills and onDestroy disposes.
 */
package org.bridato.gyfc.http.listener

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.bridato.gyfc.ext.logE

/**
 * function：随生命周期销毁自动取消订阅
 */
class AutoDisposable : LifecycleObserver {
    private lateinit var mComposeDispose: CompositeDisposable

    fun bindTo(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        mComposeDispose = CompositeDisposable()
    }

    fun add(disposable: Disposable) {
        if (::mComposeDispose.isInitialized) {
            mComposeDispose.add(disposable)
        } else {
            // A disposable passed in before bindTo is only logged and not kept, so destroy will
            // not dispose it.
            logE("must bind AutoDisposable to a Lifecycle first")
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mComposeDispose.dispose()
    }
}
