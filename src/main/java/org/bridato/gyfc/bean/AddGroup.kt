/*
 * Request body for creating a group: a name, a description and members given as user-id wrappers.
 */
package org.bridato.gyfc.bean

data class AddGroup(
        val name: String,
        val desc: String,
        val userList: ArrayList<AddUpdateGroupUserId>
)
