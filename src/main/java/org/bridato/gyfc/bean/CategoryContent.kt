/*
 * Teaching category with parent id, content and second-level lists; course list is untyped Any.
 */
package org.bridato.gyfc.bean

data class CategoryContent(
    val id: Int,
    val parentId: Int,
    val teachCategoryContentList: ArrayList<TeachCategoryContent>,
    val teachCategoryCourseList: Any,
    val teachName: String,
    val teachSecondCategoryList: List<TeachSecondCategory>
)
