package org.bridato.gyfc.bean

/**
 * All fields are mutable and defaulted; isChecked starts false.
 */
data class MemberConfig(
    var id: Int = 0,
    var desc: String = "",
    var price: Double = 0.0,
    var isChecked: Boolean = false
)
