package org.bridato.gyfc.bean

/**
 * Every field defaults to zero or empty, score is a Float, and only time and titleTime can be
 * reassigned.
 */
data class HistoryResultChild(
    val start: Long = 0L,
    val end: Long = 0L,
    val weekNo: Int = 0,
    val score: Float = 0f,
    var time: String = "",
    var titleTime: String = ""
)
