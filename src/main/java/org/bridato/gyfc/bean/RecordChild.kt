package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * One of the user's recordings. isTop is 1 when it is collected; it travels to AudioPlayActivity
 * as the "record" extra.
 */
data class RecordChild(
    val recordName: String? = null,
    val isTop: Long = 0,
    val url: String? = null
) : Serializable
