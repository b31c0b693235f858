/*
 * Holds a key with its token; either may be left out at construction.
 */
package org.bridato.gyfc.bean

data class KeyTokenParis(val key: String = "", val token: String = "")
