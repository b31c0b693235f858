/*
 * Holds a path and a user name as two strings, both optional at construction.
 */
package org.bridato.gyfc.bean

data class WxPath(
        val path: String = "",
        val userName: String = ""
        )
