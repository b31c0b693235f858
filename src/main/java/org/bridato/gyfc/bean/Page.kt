/*
 * Serializable paging values: page size, last id, total count, all defaulting to zero.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class Page(val pageSize: Int = 0, val lastId: Long = 0, val totalCount: Int = 0): Serializable
