/*
 * Declares a view model with no members beyond those it inherits from BaseViewModel.
 */
package org.bridato.gyfc.mvvm.viewmodel

class TakeViewModel : BaseViewModel()
