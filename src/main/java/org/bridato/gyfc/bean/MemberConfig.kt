package org.bridato.gyfc.bean

/**
 * All fields are mutable and defaulted; checked starts false.
 */
data class MemberConfig(
    var id: Int = 0,
    var desc: String = "",
    var price: Double = 0.0,
    var checked: Boolean = false
)
