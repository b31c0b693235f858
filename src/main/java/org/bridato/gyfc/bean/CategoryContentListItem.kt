package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Being Serializable, every Any field must hold a serializable value or serialization fails; only
 * url may be omitted.
 */
data class CategoryContentListItem(
    val author: Any,
    val brief: String,
    val categoryId: Int,
    val contentName: String,
    val courseCount: Any,
    val coverImg: String,
    val free: Boolean,
    val goodsDetail: Any,
    val id: Int,
    val indexNo: Int,
    val instrumentName: Any,
    val maxPrice: Double,
    val minPrice: Double,
    val price: Any,
    val purchase: Boolean,
    val recommendAgeMax: Int,
    val recommendAgeMin: Int,
    val recommendComplexity: Int,
    val time: String,
    val titleList: String,
    val type: Int,

    val url: String = ""

) : Serializable
