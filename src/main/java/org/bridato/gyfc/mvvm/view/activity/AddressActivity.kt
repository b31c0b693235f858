/*
 * Edits a shipping address: a new one, or an existing Address passed in the intent extras under
 * "address". Province, city and area are picked rather than typed. A field click asks the view
 * model for the list under the parent id and records the level in mCurrentType. The
 * resultProvinceCityArea observer then opens the shared picker dialog, and its done callback
 * writes the chosen id and text back for that level. Saving validates the fields and calls
 * addOrUpdateAddress. The resultAddress observer then either finishes with RESULT_OK or shows a
 * failure toast and stays open.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_address.*
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.ChoiceAreaItem
import org.bridato.gyfc.bean.ProvinceCityArea
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.AddressViewModel
import org.bridato.gyfc.widget.simplechoice.ActionListener
import org.bridato.gyfc.widget.simplechoice.BaseDialogFragment
import org.bridato.gyfc.widget.simplechoice.SimplePickerDialog

class AddressActivity : BaseActivity<AddressViewModel>() {
    override fun providerViewModel(): Class<AddressViewModel> {
        return AddressViewModel::class.java
    }

    override fun providerTitleView(): View {
        return tool_bar
    }

    /**
     * Built once with the activity and reused for every level. The listener reads mCurrentType
     * only when done is pressed, after the click handler has set the level.
     */
    private val mSimplePickerDialog: SimplePickerDialog = SimplePickerDialog.newInstance(0, object : ActionListener {
        override fun onDoneClick(fragment: BaseDialogFragment?) {
            // 当选择了数据以后
            val pickerDialog: SimplePickerDialog = fragment as SimplePickerDialog
            val selectItem: ChoiceAreaItem = pickerDialog.selectedItem
            // mId keeps the id of the last item picked at any level.
            mId = selectItem.getId()
            // Example: with province 11 stored, picking 12 resets city and area to 0 and blanks
            // their text, while picking 11 again keeps them.
            when (mCurrentType) {
                1 -> {
                    // Another province clears the city and area chosen in the old one.
                    if (mProvinceId != mId) {
                        mCityId = 0
                        et_city.text = ""
                        mAreaId = 0
                        et_area.text = ""
                    }
                    mProvinceId = mId
                    et_province.text = selectItem.text
                }
                2 -> {
                    if (mCityId != mId) {
                        mAreaId = 0
                        et_area.text = ""
                    }
                    mCityId = mId
                    et_city.text = selectItem.text
                }
                // Area is the lowest level, so nothing below it is cleared.
                3 -> {
                    mAreaId = mId
                    et_area.text = selectItem.text
                }
            }
        }

        override fun onCancelClick(fragment: BaseDialogFragment?) {
            // 当取消选择的时候
        }
    })

    override fun initView() {
        super.initView()
        // Seeding the three ids here means that tapping city or area lists children of the saved
        // province or city without picking the parents again.
        intent.extras?.let {
            address = it.getSerializable("address") as Address
            mProvinceId = address?.provinceId ?: 0
            mCityId = address?.cityId ?: 0
            mAreaId = address?.areaId ?: 0
            et_consignee.setText(address?.name)
            et_phone.setText(address?.mobile)
            et_province.text = address?.provinceName
            et_city.text = address?.cityName
            et_area.text = address?.areaName
            et_detail_place.setText(address?.address)
            cb_agreement.isChecked = address?.isDefault ?: false

        }
        setOnClickListener(arrayOf(et_province, btn_save_use, et_city, et_area), object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v == et_area) {
                    // The areas of the city shown, picked or loaded with the edited address.
                    mViewModel?.getProvinceCityAres(mCityId)
                    mCurrentType = 3
                } else if (v == et_city) {
                    mViewModel?.getProvinceCityAres(mProvinceId)
                    mCurrentType = 2
                } else if (v == et_province) {
                    // Called with no parent id, this requests the top-level list.
                    mViewModel?.getProvinceCityAres()
                    mCurrentType = 1
                } else if (v == btn_save_use) {
                    // 用户点击完成了
                    // 点击完成的时候，先要检验用户的输入
                    val consignee = et_consignee.text.toString()
                    val phone: String = et_phone.text.toString()
                    val province: String = et_province.text.toString()
                    val city: String = et_city.text.toString()
                    val area: String = et_area.text.toString()
                    val detail: String = et_detail_place.text.toString()
                    val isDefault: Boolean = cb_agreement.isChecked
                    // The checks stop at the first empty field, so only one toast shows. Province,
                    // city and area are checked by their displayed text, which the picker blanks
                    // when a parent changes. This forces the lower levels to be picked again
                    // before saving.
                    if (consignee.isEmpty()) {
                        showToast("请填写收货人")
                        return
                    }
                    if (phone.isEmpty()) {
                        showToast("请填写手机号码")
                        return
                    }
                    if (province.isEmpty()) {
                        showToast("请选择省份")
                        return
                    }
                    if (city.isEmpty()) {
                        showToast("请选择城市")
                        return
                    }
                    if (area.isEmpty()) {
                        showToast("请选择区域")
                        return
                    }
                    if (detail.isEmpty()) {
                        showToast("请填写详细地址")
                        return
                    }
                    // A null address means a new entry. Editing also passes the stored id so the
                    // existing record is updated.
                    if (address == null)
                        mViewModel?.addOrUpdateAddress(consignee, phone, mProvinceId, mCityId, mAreaId, detail, isDefault)
                    else {
                        address?.let {
                            mViewModel?.addOrUpdateAddress(consignee, phone, mProvinceId, mCityId, mAreaId, detail, isDefault, it.id)
                        }

                    }

                }
            }
        })
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let {
            it.resultProvinceCityArea.observe(this, object : Observer<ArrayList<ProvinceCityArea>> {
                override fun onChanged(t: ArrayList<ProvinceCityArea>) {
                    // Each emitted list is handed to ChoiceAreaItem before the same dialog
                    // instance is shown again.
                    ChoiceAreaItem.produceData(t)
                    mSimplePickerDialog.show(fragmentManager, "dialog")
                }
            })
            it.resultAddress.observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    if (t) {
                        // The success message depends on whether the address was added or edited.
                        // Only on success does the activity report RESULT_OK and close.
                        val resId: Int = if (address == null) R.string.add_address_success else R.string.update_address_success
                        showToast(getString(resId))
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        val resId: Int = if (address == null) R.string.add_address_fail else R.string.update_address_fail
                        showToast(getString(resId))
                    }

                }
            })
        }
    }

    /**
     * Stays null in create mode and is set only in initView.
     */
    private var address: Address? = null

    /**
     * An id of 0 means nothing has been chosen at that level yet.
     */
    private var mId: Int = 0
    private var mProvinceId: Int = 0
    private var mCityId: Int = 0
    private var mAreaId: Int = 0

    /**
     * Holds 1 for province, 2 for city, 3 for area, and 0 before any picker has been opened.
     */
    private var mCurrentType: Int = 0

    override fun providerContentId(): Int {
        return R.layout.activity_address
    }

    override fun providerTitleRes(): Int {
        return R.string.edit_address
    }
}
