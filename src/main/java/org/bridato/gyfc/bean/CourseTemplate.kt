/*
 * Pairs a mutable list of DataCourseTemplate entries with a Page value.
 */
package org.bridato.gyfc.bean

data class CourseTemplate(
    val dataList: ArrayList<DataCourseTemplate>,
    val page: Page
)
