/*
 * Pairs one page of Student entries with its Page information.
 */
package org.bridato.gyfc.bean

import java.util.ArrayList

data class MyStudent(
    val dataList: ArrayList<Student>,
    val page: Page
)
