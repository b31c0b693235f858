/*
 * Courseware templates grouped under one day of the week.
 */
package org.bridato.gyfc.bean

data class Course(
    val coursewareList: List<CoursewareCourseTemplate>,
    val dayOfWeek: Int
)
