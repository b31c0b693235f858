package org.bridato.gyfc.bean

/**
 * progress and rhythm are non-null Any, so callers must type-check them before use.
 */
data class CoursewareX(
    val beat: Int,
    val categoryContentId: Int,
    val categoryContentName: String,
    val categoryId: Int,
    val categoryName: String,
    val chord: Int,
    val courseId: Int,
    val coursewareId: Int,
    val coursewareName: String,
    val coursewareType: Int,
    val currCompleteClassHour: Int,
    val currPracticeNum: Int,
    val id: Int,
    val progress: Any,
    val rhythm: Any,
    val status: Int,
    val totalClassHour: Int,
    val totalPracticeNum: Int
)
