/*
 * One page of goods for a child classification; both fields may be null.
 */
package org.bridato.gyfc.bean

data class ClassifyChildProduct(
    val page: Page? = null,
    val dataList: ArrayList<Goods>? = null
)
