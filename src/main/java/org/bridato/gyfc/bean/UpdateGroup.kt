/*
 * Group update data: a class id, name, description and member list.
 */
package org.bridato.gyfc.bean

data class UpdateGroup(
        val classId: Int,
        val name: String,
        val desc: String,
        val userList: ArrayList<AddUpdateGroupUserId>
)
