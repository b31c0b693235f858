/*
 * An empty BaseViewModel subclass that adds no members of its own.
 */
package org.bridato.gyfc.mvvm.viewmodel

class MyOrderViewModel : BaseViewModel() {
}
