/*
 * Shows the fixed student agreement text under a titled toolbar, with no data loading of its own.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.text.method.ScrollingMovementMethod
import android.view.View
import kotlinx.android.synthetic.main.activity_agreement.*
import org.bridato.gyfc.R
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel

class AgreementActivity : BaseActivity<BaseViewModel>() {
    override fun providerTitleRes(): Int = R.string.agreement_title

    override fun providerTitleView(): View? = tool_bar

    override fun providerContentId(): Int = R.layout.activity_agreement

    override fun initView() {
        super.initView()
        // Lets the TextView scroll its own text when the agreement is longer than the view.
        tv_content.movementMethod = ScrollingMovementMethod.getInstance()
        tv_content.text = getString(R.string.student_agreement)
    }
}
