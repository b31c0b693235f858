/*
 * Has the same fields as CourseOfCurrWeek, but coursewareList holds CoursewareX elements.
 */
package org.bridato.gyfc.bean

/**
 * As a data class, copy and equals cover all twelve properties.
 */
data class CourseOfNextWeek(
    val courseId: Int,
    val courseTime: Long,
    val coursewareList: List<CoursewareX>,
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
