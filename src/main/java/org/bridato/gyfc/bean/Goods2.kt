/*
 * Carries one goods item's data, with a default for every field and support for Java
 * serialization.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Price, discountPrice and onSell default to -1, which sets an unset value apart from a real zero.
 */
data class Goods2(val id: Long = 0, val name: String = "", val brief: String = "",
                  val price: Float = -1f, val onSell: Int = -1, val startTime: Long = 0,
                  val endTime: Long = 0, val picUrl: String = "", val unit: String = "",
                  val gallery: ArrayList<String>? = null, val goodsSn: String = "",
                  val detail: String = "", val discountPrice: Float = -1f) : Serializable
