/*
 * Pairs an Int status with a name; defaults allow no-argument construction.
 */
package org.bridato.gyfc.bean

data class PetStatus(val status: Int = 0, val name: String = "")
