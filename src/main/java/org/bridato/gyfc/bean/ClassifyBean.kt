/*
 * Named classification holding its content strings; both default to empty.
 */
package org.bridato.gyfc.bean

data class ClassifyBean(
    val classifyName: String = "",
    val classifyContent: ArrayList<String> = arrayListOf()
)
