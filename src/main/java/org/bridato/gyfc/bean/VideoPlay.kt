/*
 * Bundles a mutable ArrayList of Video items with a Page value as one data object.
 */
package org.bridato.gyfc.bean

import java.util.ArrayList

data class VideoPlay(
        val dataList: ArrayList<Video>,
        val page: Page
)
