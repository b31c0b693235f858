/*
 * Cart-add request pairing a quantity with product, goods and user ids, where -1 defaults mark
 * unset ids.
 */
package org.bridato.gyfc.bean

data class AddMallCart(
    val number:Int = 0,
    val productId: Long = -1,   //规格列表id
    val goodsId: Long = -1,     //商品id
    val userId: Long = -1
)
