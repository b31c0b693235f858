/*
 * Region entry with code, id, name, pid and type; every field has a default.
 */
package org.bridato.gyfc.bean

data class ProvinceCityArea(val code: Int = 0, val id: Int = 0, val name: String = "", val pid: Int = 0, val type: Int = 0)
