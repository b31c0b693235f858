/*
 * Bundles paged News with banner and top News lists, all nullable and defaulting to null.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

data class OrdinaryNewsList(
    val page: Page? = null,
    val dataList: ArrayList<News>? = null,
    val bannerNewsList: ArrayList<News>? = null,
    val topNewsList: ArrayList<News>? = null
) : Serializable
