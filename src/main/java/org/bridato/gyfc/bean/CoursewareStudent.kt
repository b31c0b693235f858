/*
 * Holds one student's courseware record, pairing current and total class-hour and practice counts
 * with identifiers and status.
 */
package org.bridato.gyfc.bean

/**
 * Only beat and chord default to 0, so every other field must be passed, and rhythm here is a
 * typed String.
 */
data class CoursewareStudent(
    val beat: Int = 0,
    val categoryContentId: Int,
    val categoryContentName: String,
    val categoryId: Int,
    val categoryName: String,
    val chord: Int = 0,
    val courseId: Int,
    val coursewareId: Int,
    val coursewareName: String,
    val coursewareType: Int,
    val currCompleteClassHour: Int,
    val currPracticeNum: Int,
    val id: Int,
    val rhythm: String,
    val status: Int,
    val totalClassHour: Int,
    val totalPracticeNum: Int
)
