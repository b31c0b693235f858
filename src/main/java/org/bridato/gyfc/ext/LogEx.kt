/*
 * Logging extensions that print a value's toString at error or info level. The default tag is
 * "metro", a null tag falls back to it, and null values log nothing.
 */
package org.bridato.gyfc.ext

import android.util.Log

/**
 * 文件：Gyfc
 * 描述：扩展打印函数 标签默认为 metro
 */

const val LOG_DEBUG = true

fun<T : Any?> T.logE(tag : String? = "metro"){
    if (this == null) return
    Log.e(tag ?: "metro", this.toString())
}

fun<T : Any?> T.logI(tag : String? = "metro"){
    if (this == null) return
    Log.i(tag ?: "metro", this.toString())

}
@JvmName("logEOf")
fun logE(msg : Any?, tag : String? = "metro") = msg.logE(tag)
@JvmName("logIOf")
fun logI(msg : Any?, tag : String? = "metro") = msg.logI(tag)
