package org.bridato.gyfc.bean

import java.io.Serializable
import java.util.ArrayList

//商城确认下单页面
data class MallCartCheckOut(
    val checkedAddress: Address? = null,//收货地址
    val actualPrice: Float = 0f, //实付金额
    val orderTotalPrice: Float = 0f,//总金额
    val couponPrice: Float = 0f,
    val availableCouponLength: Int = 0,
    val couponId: Long = -1,
    val freightPrice: Float = 0f,
    val checkedGoodsList: ArrayList<Product>? = null,//商品信息
    val goodsTotalPrice: Float = 0f,
    val addressId: Long = -1,
) : Serializable
