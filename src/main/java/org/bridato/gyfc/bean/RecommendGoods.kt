/*
 * Recommendation entry tying a goodsId to cover image, sort code, video URL and nullable Goods.
 */
package org.bridato.gyfc.bean

data class RecommendGoods(val id: Long = 0, val goodsId: Long = 0, val coverImage: String = "", val sortCode: Long = 0,
                          val videoUrl: String = "", val goods: Goods? = null)
