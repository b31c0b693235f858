/*
 * Wraps a single Int user id, the element type of AddGroup's member list.
 */
package org.bridato.gyfc.bean

data class AddUpdateGroupUserId(val userId: Int)
