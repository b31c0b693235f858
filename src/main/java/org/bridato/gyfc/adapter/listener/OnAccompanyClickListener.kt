/*
 * Callback receiving the whole clicked CategoryContentListItem from an adapter row.
 */
package org.bridato.gyfc.adapter.listener

import org.bridato.gyfc.bean.CategoryContentListItem

interface OnAccompanyClickListener {
    fun onContentItemClick(data: CategoryContentListItem)
}
