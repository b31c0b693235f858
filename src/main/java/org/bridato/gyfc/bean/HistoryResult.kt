package org.bridato.gyfc.bean

/**
 * Unlike GroupHistoryResult, histories is nullable, reassignable and defaults to null, and
 * lastDate defaults to 0.
 */
data class HistoryResult(
    var histories: ArrayList<HistoryResultChild>? = null,
    val lastDate: Long = 0
)
