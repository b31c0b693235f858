/*
 * Immutable group record whose equality covers every field, including its userList of User.
 */
package org.bridato.gyfc.bean

data class GroupDetails(
    val creator: Int,
    val dateCreate: Long,
    val deleted: Int,
    val desc: String,
    val id: Int,
    val name: String,
    val status: Int,
    val userList: ArrayList<User>
)
