/*
 * Serializable attribute-value pair linked to a goods id, with a numeric addTime and zero or empty
 * defaults.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class Attributes(
    val id: Long = 0,
    val goodsId: Long = 0,
    val attribute: String = "",
    val value: String = "",
    val addTime: Long = 0
): Serializable
