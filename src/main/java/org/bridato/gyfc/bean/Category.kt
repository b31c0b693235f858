/*
 * Optional page plus optional category list, both null when omitted.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class Category(
    val page: Page? = null,
    val dataList: ArrayList<CategoryList>? = null
) : Serializable
