/*
 * Holds one goods record as a Serializable value object, and every property has a default, so it
 * can be built with no arguments and passed wherever java.io.Serializable is required.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * price and discountPrice default to -1 while the other numbers default to 0; only goodsId and
 * sortCode are var and can be reassigned.
 */
data class Goods (
    var goodsId: Long=0,
    var sortCode: Int=0,
    val brief: String ="",
    val categoryId: Long=0,
    val categoryName: String="",
    val createTime: Long=0,
    val endTime: Long=0,
    val id: Long=0,
    val name: String="",
    val onSell: Long=0,
    val startTime: Long=0,
    val updatorId: Long=0,
    val price: Float=-1f,
    val picUrl: String="",
    val discountPrice: Float=-1f,
    val goodsType: Int=0,
    val unit: String=""
) : Serializable
