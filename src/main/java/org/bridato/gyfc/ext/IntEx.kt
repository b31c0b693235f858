/*
 * Converts between dp and px with the application's display density, rounding to the nearest
 * integer.
 */
package org.bridato.gyfc.ext

import org.bridato.gyfc.MyApplication

/**
 * 文件：Gyfc
 * 描述： Int 扩展函数
 */

//dp px互转
fun Int.dp2px() : Int{
    val density = MyApplication.instance.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds; 10 dp at density 2.75 gives 28 px.
    return  (this*density + 0.5f).toInt()
}
fun Int.px2dp() : Int{
    val density = MyApplication.instance.resources.displayMetrics.density
    return  (this/density + 0.5f).toInt()
}
