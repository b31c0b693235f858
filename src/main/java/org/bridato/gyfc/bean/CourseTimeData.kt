/*
 * Groups a day-of-week number with that day's course events.
 */
package org.bridato.gyfc.bean

data class CourseTimeData(
    val dayOfWeek: Int,//一周
    var courseEvent: ArrayList<CourseEvent>
)
