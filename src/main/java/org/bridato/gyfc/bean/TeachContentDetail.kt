/*
 * Holds one content record with its course count, price range, age and complexity bounds, and
 * free/purchase flags.
 */
package org.bridato.gyfc.bean

/**
 * Every property is read-only, so copy() is the way to change a value.
 */
data class TeachContentDetail(
		val brief: String,
		val categoryId: Int,
		val contentName: String,
		val courseCount: Int,
		val coverImg: String,
		val free: Boolean,
		val id: Int,
		val indexNo: Int,
		val maxPrice: Double,
		val minPrice: Double,
		val price: Double,
		val purchase: Boolean,
		val recommendAgeMax: Int,
		val recommendAgeMin: Int,
		val recommendComplexity: Int,
		val time: String,
		val titleList: String
)
