/*
 * Holds class-hour totals and ratios for five categories, four of which carry an optional
 * breakdown list of StatisticsChild entries; core teach has hours and a ratio but no breakdown.
 */
package org.bridato.gyfc.bean

/**
 * Every parameter has a default, so Statistics() gives all-zero values and null breakdown lists,
 * which callers must null-check.
 */
data class Statistics(
    val totalClassHour: Float = 0f,
    val leftHandTechClassHour: Float = 0f,
    val leftHandTechClassRatio: Float = 0f,
    val leftHandTechSubStatistics: ArrayList<StatisticsChild>? = null,
    val rightHandTechClassHour: Float = 0f,
    val rightHandTechClassRatio: Float = 0f,
    val rightHandTechSubStatistics: ArrayList<StatisticsChild>? = null,
    val coreTeachClassHour: Float = 0f,
    val coreTeachClassRatio: Float = 0f,
    val etudeClassHour: Float = 0f,
    val etudeClassRatio: Float = 0f,
    val etudeClassSubStatistics: ArrayList<StatisticsChild>? = null,
    val repertoireClassHour: Float = 0f,
    val repertoireClassRatio: Float = 0f,
    val repertoireClassSubStatistics: ArrayList<StatisticsChild>? = null
)
