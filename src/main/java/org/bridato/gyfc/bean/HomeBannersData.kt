/*
 * Immutable banner entry holding cover image, target URL, ordering index and type.
 */
package org.bridato.gyfc.bean

data class HomeBannersData(
    val bannerId: Int,
    val coverImage: String,
    val creator: Int,
    val dateCreate: Long,
    val indexNo: Int,
    val name: String,
    val relateId: Int,
    val type: String,
    val url: String
)
