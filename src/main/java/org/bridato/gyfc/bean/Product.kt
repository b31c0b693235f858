/*
 * Serializable product record whose equality and hash use productId alone, replacing the
 * data-class defaults that compare every property.
 */
package org.bridato.gyfc.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * The var fields url, buyNumber, name and brief can change after construction without altering
 * equals or hashCode.
 */
data class Product(val id: Long = 0L, val userId: Long = 0L, val goodsId: Long = 0L,
                   val goodsSn: String = "", val goodsName: String = "", val productId: Long = 0L, val price: Float = 0f,
                   val discountPrice: Float = 0f,
                   val number: Int = 0, val specifications: ArrayList<String>? = null,
                   val checked: Boolean = false, val picUrl: String = "",
                   val addTime: Long = 0L, val updateTime: Long = 0L, val deleted: Boolean = false,
                   val goodsType: Int = 0,
                   var url: String = "", var buyNumber: Int = 0,
                   var name: String = "", var brief: String = "") : Serializable {

    // Consistent with equals, which compares by productId only
    override fun hashCode(): Int {
        return productId.hashCode()
    }

    /**
     * Two products with productId 5 but different number or price are equal, so a HashSet keeps
     * only one.
     */
    override fun equals(other: Any?): Boolean {
        return other is Product && productId == other.productId
    }
}
