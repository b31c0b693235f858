/*
 * Holds a goods id, name, number and picture URL, all with defaults and Serializable.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class GoodsList(val id: Long = 0, val goodsName: String = "",
                     val number: Int = 0, val picUrl: String = "") : Serializable
