/*
 * Pairs a section header with its category items, any of which may be null.
 */
package org.bridato.gyfc.bean

data class HomeTabData(
    val header: SectionHeader,
    val sectionDataArray: ArrayList<CategoryContent?>
)
