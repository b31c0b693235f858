/*
 * Course record with a studentId, without dateScore or status, listing CoursewareStudent items.
 */
package org.bridato.gyfc.bean

/**
 * All ten properties are non-null vals.
 */
data class CourseStudent(
    val courseId: Int,
    val courseTime: Long,
    val coursewareList: List<CoursewareStudent>,
    val currCompleteClassHour: Int,
    val dayOfWeek: Int,
    val dayOfWeekDesc: String,
    val progress: String,
    val score: String,
    val studentId: Int,
    val totalClassHour: Int
)
