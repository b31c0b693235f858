package org.bridato.gyfc.bean

import java.util.ArrayList

/**
 * des:学员周课表界面的数据
 */
data class StudentCurrentWeekTable(
    val completeRatio: Double = 0.0,
    val courseList: ArrayList<CourseStudent>? = null,
    val currCompleteClassHour: Int = 0,
    val totalClassHour: Int = 0
)
