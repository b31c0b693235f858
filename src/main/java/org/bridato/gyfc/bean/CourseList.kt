/*
 * Course data with optional paging, plus mutable selected, two-level and name values.
 */
package org.bridato.gyfc.bean

data class CourseList(
    val dataList: ArrayList<Data>,
    val page: Page? = null,
    var isSelected: Boolean = false,
    var isTwoLevel: Boolean = false,
    var name: String = ""
)
