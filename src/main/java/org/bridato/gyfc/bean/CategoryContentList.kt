package org.bridato.gyfc.bean

/**
 * Each override only calls the ArrayList version, so lookup and removal match ArrayList exactly.
 */
class CategoryContentList : ArrayList<CategoryContentListItem>() {
    override fun contains(element: CategoryContentListItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: CategoryContentListItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CategoryContentListItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: CategoryContentListItem): Boolean {
        return super.remove(element)
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until size.
     */
    override fun removeAt(index: Int): CategoryContentListItem {
        return super.removeAt(index)
    }
}
