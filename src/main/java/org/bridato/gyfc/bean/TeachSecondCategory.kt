/*
 * Teaching category record: the content list is typed, while the course and sub-category lists
 * stay untyped Any.
 */
package org.bridato.gyfc.bean

data class TeachSecondCategory(
        val id: Int,
        val parentId: Int,
        val teachCategoryContentList: ArrayList<TeachCategoryContentX>,
        val teachCategoryCourseList: Any,
        val teachName: String,
        val teachSecondCategoryList: Any
)
