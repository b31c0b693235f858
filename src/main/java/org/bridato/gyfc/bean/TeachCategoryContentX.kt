/*
 * Holds one teaching-category content entry: names, cover image, price range, recommended age
 * range, and free and purchase flags, plus a mutable selection flag.
 */
package org.bridato.gyfc.bean

/**
 * Only isSelected is mutable and has a default of false; because it is a constructor property,
 * toggling it changes the generated equals and hashCode results.
 */
data class TeachCategoryContentX(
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
    val url: Any,
    var isSelected: Boolean = false
)
