/*
 * Serializable user; isChecked is mutable and counts in data-class equality.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class User(
    val userId: Int,
    val nickname: String,
    val avatarUrl: String,
    var isChecked: Boolean
) : Serializable
