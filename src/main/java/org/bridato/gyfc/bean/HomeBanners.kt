package org.bridato.gyfc.bean

/**
 * Couples a HomeBannersData list with a Page, and both must be supplied at construction.
 */
data class HomeBanners(
    val dataList: List<HomeBannersData>,
    val page: Page
)
