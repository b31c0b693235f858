/*
 * Pairs a name with an Int image; both must be supplied.
 */
package org.bridato.gyfc.bean

data class Pet(val name: String, val image: Int)
