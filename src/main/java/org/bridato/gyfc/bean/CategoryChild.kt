/*
 * Serializable category node with parent id, sort code, image URLs and optional goods.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Defaults: isDisable is -1, other numbers 0, strings empty, goodsList null.
 */
data class CategoryChild(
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
    val goodsList: ArrayList<Goods>? = null
) : Serializable
