/*
 * Describes a group and its member User list; every field is required, with no defaults.
 */
package org.bridato.gyfc.bean

data class Group(val creator: Int, val dateCreate: Long, val deleted: Int,
                 val desc: String, val id: Int, val name: String, val status: Int,
                 val userList: ArrayList<User>)
