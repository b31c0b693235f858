/*
 * Holds one teaching category with its name, parent id and typed second-level category list; two
 * other lists are untyped.
 */
package org.bridato.gyfc.bean

data class CategoryWithCourse(
    val id: Int,
    val parentId: Int,
    val teachCategoryContentList: Any,
    val teachCategoryCourseList: Any,
    val teachName: String,
    val teachSecondCategoryList: ArrayList<TeachSecondCategoryX>
)
