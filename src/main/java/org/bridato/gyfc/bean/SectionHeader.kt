package org.bridato.gyfc.bean

/**
 * Title and type label shown in the header of a home section.
 */
data class SectionHeader(val title: String, val type: String)
