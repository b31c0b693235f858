/*
 * Content click callback taking an id, a complexity, and a type that defaults to 0.
 */
package org.bridato.gyfc.adapter.listener

interface OnContentClickListener {
    fun onContentItemClick(id: String, recommendComplexity: Int, type: Int = 0)
}
