/*
 * Template entry assigning a courseware to a day, with its creation date as a Long and its totals.
 */
package org.bridato.gyfc.bean

/**
 * totalClassHour is a String here, while totalPracticeNum is an Int.
 */
data class CoursewareCourseTemplate(
    val categoryContentId: Int,
    val categoryId: Int,
    val coursewareId: Int,
    val coursewareType: Int,
    val dateCreate: Long,
    val day: Int,
    val id: Int,
    val status: Int,
    val templateId: Int,
    val totalClassHour: String,
    val totalPracticeNum: Int
)
