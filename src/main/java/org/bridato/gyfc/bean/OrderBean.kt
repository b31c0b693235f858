/*
 * Holds one order as an immutable Serializable value: status, recipient, price parts and
 * timestamps, with nested HandleOption and GoodsList objects that stay null when absent.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Every parameter has a default, so OrderBean() needs no arguments.
 */
data class OrderBean(
    val id: Long = 0,
    val orderSn: String = "",
    val actualPrice: Float = 0.0F,
    val orderStatusText: String = "",
    val handleOption: HandleOption? = null,
    val goodsList: ArrayList<GoodsList>? = null,
    val orderStatus: Int = 0,
    val consignee: String = "",
    val mobile: String = "",
    val address: String = "",
    val message: String = "",
    val goodsPrice: Float = 0.0F,
    val freightPrice: Float = 0.0F,
    val couponPrice: Float = 0.0F,
    val integralPrice: Float = 0.0F,
    val grouponPrice: Float = 0.0F,
    val orderPrice: Float = 0.0F,
    val payTime: Long = 0,
    val addTime: Long = 0
) : Serializable
