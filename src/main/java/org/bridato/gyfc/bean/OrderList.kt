/*
 * Wraps one page of orders; dataList, unlike page, is required and non-null.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class OrderList(
    val page: Page? = null,
    val dataList: ArrayList<OrderBean>
) : Serializable
