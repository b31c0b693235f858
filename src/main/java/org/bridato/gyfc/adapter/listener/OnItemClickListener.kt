/*
 * Generic single-method click callback receiving the clicked value of type T.
 */
package org.bridato.gyfc.adapter.listener

interface OnItemClickListener<T> {
    fun onClick(t: T)
}
