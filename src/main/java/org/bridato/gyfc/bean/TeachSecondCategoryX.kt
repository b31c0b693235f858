/*
 * Category record that types the course list instead of the content list, plus a mutable
 * isSelected flag defaulting to false.
 */
package org.bridato.gyfc.bean

data class TeachSecondCategoryX(
        val id: Int,
        val parentId: Int,
        val teachCategoryContentList: Any,
        val teachCategoryCourseList: ArrayList<TeachCategoryCourse>,
        val teachName: String,
        val teachSecondCategoryList: Any,
        var isSelected: Boolean = false
)
