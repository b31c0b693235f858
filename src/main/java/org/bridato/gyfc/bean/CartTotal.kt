/*
 * Serializable cart totals; each count and amount defaults to zero.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class CartTotal(
    val checkedGoodsAmount: Float = 0F,
    val goodsCount: Int = 0,
    val checkedGoodsCount: Int = 0,
    val goodsAmount: Float = 0F
) : Serializable
