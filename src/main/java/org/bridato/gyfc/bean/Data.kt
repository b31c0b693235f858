/*
 * Holds one item's text, pricing, recommended age range and access flags; every property is
 * read-only except isSelected, which callers may change in place.
 */
package org.bridato.gyfc.bean

/**
 * The generated equals and hashCode include isSelected, so changing it changes equality.
 */
data class Data(
    val author: Any,
    val beat: String? = null,
    val brief: String,
    val categoryId: Int,
    val chord: Int?,
    val classHour: Int,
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
    val title: String,
    val type: Int,
    val url: String,
    var isSelected: Boolean
)
