/*
 * Holds one teaching-category content entry as read-only values: ids, text, cover image, prices,
 * purchase flags and recommended ages.
 */
package org.bridato.gyfc.bean

/**
 * As a data class, equals, hashCode, toString and copy use all 22 properties; the Any-typed ones
 * accept any value.
 */
data class TeachCategoryContent(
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
    val instrumentName: String,
    val maxPrice: Double,
    val minPrice: Double,
    val price: Double,
    val purchase: Boolean,
    val recommendAgeMax: Int,
    val recommendAgeMin: Int,
    val recommendComplexity: Int,
    val time: String,
    val titleList: Any,
    val type: Any,
    val url: Any
)
