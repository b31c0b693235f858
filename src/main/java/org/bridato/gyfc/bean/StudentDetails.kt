/*
 * Immutable record of one student's profile with current-week and next-week course lists, scores
 * and class-hour totals; no parameter has a default, so every field must be supplied.
 */
package org.bridato.gyfc.bean

data class StudentDetails(
    val avatarUrl: String,
    val courseListOfCurrWeek: List<CourseOfCurrWeek>,
    val courseListOfNextWeek: List<CourseOfNextWeek>,
    val gender: Int,
    val levelId: Int,
    val nickname: String,
    val openId: String,
    val progressOfCurrWeek: Double,
    val scoreOfCurrWeek: Int,
    val scoreOfLastWeek: Int,
    val totalClassHourOfCurrWeek: Int,
    val totalClassHourOfNextWeek: Int,
    val userId: Int,
    val uuid: String
)
