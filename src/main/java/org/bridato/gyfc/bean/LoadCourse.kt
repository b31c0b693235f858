/*
 * One scheduled course day, with its coursewares, completed versus total class hours, and progress
 * and score kept as strings.
 */
package org.bridato.gyfc.bean

data class LoadCourse(
    val courseId: Int,
    val courseTime: Long,
    val coursewareList: List<Courseware>,
    val currCompleteClassHour: Int,
    val dayOfWeek: Int,
    val dayOfWeekDesc: String,
    val progress: String,
    val score: String,
    val studentId: Int,
    val totalClassHour: Int
)
