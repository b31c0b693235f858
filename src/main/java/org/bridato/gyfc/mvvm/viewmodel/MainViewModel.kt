/*
 * A view model that adds nothing beyond what BaseViewModel provides.
 */
package org.bridato.gyfc.mvvm.viewmodel

class MainViewModel : BaseViewModel()
