/*
 * Shows the pet's status from PetGrowthViewModel in tv_pet_status and hosts web_pet with
 * JavaScript enabled.
 */
package org.bridato.gyfc.mvvm.view.fragment

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_pet.*
import org.bridato.gyfc.R
import org.bridato.gyfc.mvvm.viewmodel.PetGrowthViewModel
import org.bridato.gyfc.util.JsInteraction

/**
 * 宠物: the pet's status and a web view whose script can set the volume through JsInteraction.
 */
class PetFragment : BaseFragment<PetGrowthViewModel>() {

    override fun providerLayoutId(): Int = R.layout.fragment_pet

    override fun providerViewModel(): Class<PetGrowthViewModel> = PetGrowthViewModel::class.java

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        super.initView()
        web_pet.settings.javaScriptEnabled = true
        // The page script reaches JsInteraction through the global object named "android".
        web_pet.addJavascriptInterface(JsInteraction(this), "android")
    }

    override fun loadData() {
        // Runs on the first resume after each view creation, so a recreated view asks for the
        // status again.
        mViewModel?.loadPetStatus()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.petStatus?.observe(this, Observer {
            tv_pet_status.text = it.name
        })
    }
}
