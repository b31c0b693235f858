/*
 * Serializable cart holding totals and products; both default to null.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class MallCart(
    val cartTotal: CartTotal?=null,
    val cartList: ArrayList<Product>?=null
) : Serializable
