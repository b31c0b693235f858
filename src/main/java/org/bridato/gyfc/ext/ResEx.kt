/*
 * Turns a color resource id into a color int through the application context.
 */
package org.bridato.gyfc.ext

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import org.bridato.gyfc.MyApplication

/**
 * 文件：Gyfc
 * 描述：Res 相关的扩展函数
 */
fun getColor(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(MyApplication.instance, colorResId)
}
