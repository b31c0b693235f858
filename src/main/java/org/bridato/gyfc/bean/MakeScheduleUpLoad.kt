/*
 * Mutable upload payload of a student id and the courses to schedule.
 */
package org.bridato.gyfc.bean

data class MakeScheduleUpLoad(
    var studentId: Int = 0,
    var courseList: ArrayList<CourseUpload> = ArrayList()
)
