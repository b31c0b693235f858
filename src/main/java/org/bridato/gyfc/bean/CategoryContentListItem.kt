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

) : Serializable {
    /**
     * Builds a list entry from a schedule entry. Only the title, brief, id, url, cover, time and
     * resultType (kept as type) are kept; the other values are accepted and dropped.
     */
    constructor(modifyTime: String, brief: String, continuousPractice: Int, contentName: String,
                coverImageUrl: String, coverThumbnailUrl: String, deleted: Boolean,
                distanceFromCurrent: String, id: Int, level: Int, nickName: String, score: Double,
                submitDate: Double, submitTargetValue: Double, topping: Boolean, topType: Int,
                type: Int, userId: Int, userImageUrl: String, userName: String, resultType: Int,
                url: String) : this("", brief, 0, contentName, 0, coverImageUrl, false, "", id, 0, "",
            0.0, 0.0, 0, false, 0, 0, 0, modifyTime, "", resultType, url)
}
