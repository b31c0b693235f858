/*
 * Groups one Goods2 with its category ids, attributes, specifications and products; every part is
 * nullable and defaults to null.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class GoodsDetail(val categoryIds: ArrayList<Long>? = null, val goods: Goods2? = null,
                       val attributes: ArrayList<Attributes>? = null,
                       val specifications: ArrayList<Specifications>? = null,
                       val products: ArrayList<Product>? = null) : Serializable
