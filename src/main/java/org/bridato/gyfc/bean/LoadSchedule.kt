/*
 * Overall schedule progress; the course list defaults to null when absent.
 */
package org.bridato.gyfc.bean

data class LoadSchedule(
    val completeRatio: Double,
    val courseList: List<LoadCourse>? = null,
    val currCompleteClassHour: Int,
    val totalClassHour: Int
)
