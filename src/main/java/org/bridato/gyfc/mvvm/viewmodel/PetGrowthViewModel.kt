/*
 * Exposes petStatus, a LiveData of PetStatus, and a loadPetStatus method.
 */
package org.bridato.gyfc.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.bridato.gyfc.bean.PetStatus

class PetGrowthViewModel : BaseViewModel() {

    val petStatus: MutableLiveData<PetStatus> = MutableLiveData()

    fun loadPetStatus() {

    }

}
