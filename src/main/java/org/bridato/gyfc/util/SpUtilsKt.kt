/*
 * Runs a preferences edit on an RxJava IO worker so the caller never blocks, applying the edit
 * there and then disposing of the worker.
 */
@file:JvmName("SpUtilsKt")

package org.bridato.gyfc.util

import android.content.SharedPreferences
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Description: 在IO线程中异步写入Sp数据
 */

inline fun SharedPreferences.saveDataAsync(crossinline action: SharedPreferences.Editor.() -> Unit) {
    val worker: Scheduler.Worker = Schedulers.io().createWorker()
    worker.schedule {
        edit().apply {
            action()
        }.apply()
        // Each call creates its own worker, so it is disposed of once its single write has been
        // applied.
        worker.dispose()
    }
}
