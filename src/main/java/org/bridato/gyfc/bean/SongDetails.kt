package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * A score: url is its image. goodsDetail is what is bought when it is neither free nor purchased.
 */
data class SongDetails(
    val free: Boolean = false,
    val purchase: Boolean = false,
    val url: String = "",
    val title: String = "",
    val goodsDetail: GoodsDetail = GoodsDetail()
) : Serializable
