/*
 * Names an ArrayList of CategoryContentListItem as its own class type.
 */
package org.bridato.gyfc.bean

class CategoryContentList : ArrayList<CategoryContentListItem>()
