/*
 * One courseware entry on a weekday; every field has a default, practiceNum starting at 1.
 */
package org.bridato.gyfc.bean

data class CourseEvent(
    val dayOfWeek: Int = 0,
    var coursewareType: Int = 0,
    var coursewareId: Int = 0,
    var practiceNum: Int = 1,
    var name: String = "",
    //标记是否已加载
    var isLoadSchedule: Boolean = false
)
