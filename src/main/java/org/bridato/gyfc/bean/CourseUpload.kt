/*
 * Upload payload pairing a day of the week with its courseware entries.
 */
package org.bridato.gyfc.bean

data class CourseUpload(
    var dayOfWeek: Int = 0,//一周
    var coursewares: ArrayList<CourseWareUpload> = arrayListOf()
)
