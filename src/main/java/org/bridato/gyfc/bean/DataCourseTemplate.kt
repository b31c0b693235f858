/*
 * Groups a list of courses under a named template, with a changeable isChecked flag that starts
 * false.
 */
package org.bridato.gyfc.bean

data class DataCourseTemplate(
    val courseList: List<Course>,
    val creator: Int,
    val dateCreate: Long,
    val deleted: Int,
    val desc: String,
    val id: Int,
    val name: String,
    val status: Int,
    var isChecked: Boolean = false
)
