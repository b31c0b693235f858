package org.bridato.gyfc.bean

/**
 * Pairs a required list of History entries with lastDate, and neither has a default.
 */
data class HistoryScore(
    val histories: ArrayList<History>,
    val lastDate: Long
)
