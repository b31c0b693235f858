package org.bridato.gyfc.bean

/**
 * Wraps a non-null HistoryResultChild list that defaults to a new empty list.
 */
data class GroupHistoryResult(val histories: ArrayList<HistoryResultChild> = arrayListOf())
