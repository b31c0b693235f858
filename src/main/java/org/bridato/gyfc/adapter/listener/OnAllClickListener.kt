/*
 * Two callbacks: onAllClick, and content clicks whose type defaults to 0.
 */
package org.bridato.gyfc.adapter.listener

interface OnAllClickListener {
    fun onAllClick()

    fun onContentItemClick(id: String, recommendComplexity: Int, type: Int = 0)
}
