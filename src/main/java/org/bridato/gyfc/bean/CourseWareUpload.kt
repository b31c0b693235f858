/*
 * One courseware upload entry, where the practice count defaults to one and the other fields to
 * zero.
 */
package org.bridato.gyfc.bean

data class CourseWareUpload(
    var coursewareType: Int = 0,
    var coursewareId: Int = 0,
    var practiceNum: Int = 1
)
