/*
 * Courseware record combining category, course and courseware identifiers with progress counters,
 * comparing current against total class hours and practice counts.
 */
package org.bridato.gyfc.bean

/**
 * Only beat and chord have defaults, so every other field must be supplied.
 */
data class Courseware(
    val beat: Int = 0,
    val categoryContentId: Int,
    val categoryContentName: String,
    val categoryId: Int,
    val categoryName: String,//音乐类型
    val chord: Int = 0,
    val courseId: Int,
    val coursewareId: Int,//课件id
    val coursewareName: String,//课件名称
    val coursewareType: Int,//类型编号
    val currCompleteClassHour: Int,
    val currPracticeNum: Int,
    val id: Int,
    val progress: Any,
    val rhythm: String,
    val status: Int,
    val totalClassHour: Int,
    val totalPracticeNum: Int
)
