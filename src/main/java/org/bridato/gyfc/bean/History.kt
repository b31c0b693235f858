package org.bridato.gyfc.bean

/**
 * Immutable weekly entry with start and end as Long, plus weekNo and an Int score.
 */
data class History(
    val end: Long,
    val score: Int,
    val start: Long,
    val weekNo: Int
)
