/*
 * One breakdown row: a content name, its total and completed class hours, two ids and a ratio, all
 * defaulting to empty or zero.
 */
package org.bridato.gyfc.bean

data class StatisticsChild(
    val contentName: String = "",
    val totalClassHour: Float = 0f,
    val currCompleteClassHour: Float = 0f,
    val categoryId: Long = 0L,
    val categoryContentId: Long = 0L,
    val ratio: Float = 0f
)
