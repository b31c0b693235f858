/*
 * Serializable postal-contact record whose fields all have defaults, so an empty instance can be
 * built without arguments.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class Address(
        val address:String = "",
        val cityName: String = "",
        val areaName: String = "",
        val provinceName: String = "",
        val detailedAddress: String = "",
        val id: Long = -1,
        val cityId: Int = -1,
        val provinceId: Int = -1,
        val areaId: Int = -1,
        val isDefault: Boolean = false,
        val mobile: String = "",
        val name: String = ""
): Serializable
