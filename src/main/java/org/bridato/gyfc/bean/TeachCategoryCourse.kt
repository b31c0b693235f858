/*
 * Holds one course record: text, cover image, price range, age and complexity bounds, and
 * free/purchase flags, with several fields typed only as Any.
 */
package org.bridato.gyfc.bean

/**
 * isSelected is the only mutable property; as a constructor property it takes part in equals and
 * hashCode.
 */
data class TeachCategoryCourse(
	val author: Any,
	val beat: Any,
	val brief: String,
	val categoryId: Int,
	val chord: Any,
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
	var isSelected: Boolean = false
)
