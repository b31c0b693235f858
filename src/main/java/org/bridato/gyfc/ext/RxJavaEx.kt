/*
 * RxJava helpers for network requests. transformThread runs the upstream on the io scheduler and
 * delivers results on the main thread. subscribeUsual unpacks a BaseRep and sends it to an
 * OnHttpListener according to its code. addTo hands the returned Disposable to an AutoDisposable.
 */
package org.bridato.gyfc.ext

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonSyntaxException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import org.bridato.gyfc.bean.BaseRep
import org.bridato.gyfc.bean.HTTP_SUCCESS
import org.bridato.gyfc.bean.HTTP_TOKEN_INVALID
import org.bridato.gyfc.bean.HTTP_TOKEN_OTHER
import org.bridato.gyfc.bean.HTTP_TOKEN_OVERDUE
import org.bridato.gyfc.http.listener.AutoDisposable
import org.bridato.gyfc.http.listener.OnHttpListener

/**
 * 文件：Gyfc
 * 描述：RxJava 相关扩展函数
 */
/**
 * 切换、指定线程
 */
fun <T: Any> Observable<T>.transformThread() : Observable<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
@JvmName("transformThreadOf")
fun <T: Any> transformThread(o: Observable<T>) = o.transformThread()

/**
 * 常用请求初始化
 */
fun <T: Any> Observable<BaseRep<T>>.subscribeUsual(listener : OnHttpListener<T>) : Disposable {
    // A null LiveData means token errors fall through to onFailure.
    return subscribeUsual(listener,null)
}

fun <T: Any> Observable<BaseRep<T>>.subscribeUsual(listener : OnHttpListener<T>,loginOverTime : MutableLiveData<Int>?)  : Disposable{
    return subscribe(Consumer {
        // Only HTTP_SUCCESS passes data to onSuccess. The three token codes go to loginOverTime
        // when it is given, and every other code goes to onFailure.
        if (it.code == HTTP_SUCCESS) {
            listener.onSuccess(it.data)
        } else if(it.code == HTTP_TOKEN_OVERDUE || it.code == HTTP_TOKEN_INVALID || it.code == HTTP_TOKEN_OTHER){
            if (loginOverTime != null){
                // Setting value must happen on the main thread, which holds after transformThread.
                loginOverTime.value = it.code
            }else
                listener.onFailure(it.code, it.message)
        }else
            listener.onFailure(it.code,it.message)
        // onComplete follows each success or failure callback.
        listener.onComplete()
    }, Consumer {
        it.toString().logE()
        // Gson parse errors map to "json" and unknown hosts to "network". Any other error passes
        // its own message, which may be null.
        val message = when (it){
            is JsonSyntaxException -> "json"
            is UnknownHostException -> "network"
            else -> it.message
        }
        listener.onError(message)
        listener.onComplete()
    })
}

/**
 * 通过AutoDisposable 实现简单优雅的管理所有请求订阅
 */
fun Disposable.addTo(autoDisposable : AutoDisposable){
    autoDisposable.add(this)
}
