/*
 * Holds one course record: its coursewares, class-hour counts, progress and score.
 */
package org.bridato.gyfc.bean

/**
 * Equality and hashing compare every field, including the untyped dateScore and status.
 */
data class CourseOfCurrWeek(
    val courseId: Int,
    val courseTime: Long,
    val coursewareList: List<Courseware>,
    val currCompleteClassHour: Int,
    val dateScore: Any,
    val dayOfWeek: Int,
    val dayOfWeekDesc: String,
    val progress: String,
    val score: String,
    val status: Any,
    val studentId: Int,
    val totalClassHour: Int
)
