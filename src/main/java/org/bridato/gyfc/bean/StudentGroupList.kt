/*
 * Pairs a list of Group items with a Page value.
 */
package org.bridato.gyfc.bean

import java.util.ArrayList

data class StudentGroupList(val dataList: ArrayList<Group>,
                            val page: Page)
