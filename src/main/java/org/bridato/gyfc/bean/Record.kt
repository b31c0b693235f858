/*
 * Couples a required Page with a nullable list of RecordChild entries, defaulting to null.
 */
package org.bridato.gyfc.bean

import java.util.ArrayList

data class Record(val page: Page, val dataList: ArrayList<RecordChild>? = null)
