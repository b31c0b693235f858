package org.bridato.gyfc.bean

/**
 * beat, chord, progress and rhythm are non-null Any, so callers must type-check them before use.
 */
data class CoursewareX(
    val beat: Any,
    val categoryContentId: Int,
    val categoryContentName: String,
    val categoryId: Int,
    val categoryName: String,
    val chord: Any,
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
