/*
 * Holds one serializable category record and its optional child categories and goods; only isHead,
 * children and goodsList can be reassigned after construction.
 */
package org.bridato.gyfc.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so CategoryList() yields an empty record with isDisable at -1 and
 * children and goodsList null.
 */
data class CategoryList(
    var isHead: Boolean = false,
    val createTime: Long = 0,
    val creatorId: Long = 0,
    val iconUrl: String = "",
    val id: Long = 0,
    val isDisable: Int = -1,
    val level: String = "",
    val name: String = "",
    val picUrl: String = "",
    val pid: Long = 0,
    val sortCode: Long = 0,
    val updateTime: Long = 0,
    val updatorId: Long = 0,
    val updatorName: String = "",
    var children: ArrayList<CategoryChild>? = null,
    var goodsList: ArrayList<Goods>? = null
) : Serializable
