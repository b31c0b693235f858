/*
 * Shows the saved addresses in a list where each entry can be edited, deleted or picked and
 * returned to the caller. initData asks the view model for all addresses, and the resultAddress
 * observer hands them to the adapter. A confirmed delete calls deleteAddress, and
 * resultDeleteAddress shows a toast and reloads only on success. Adding and editing open
 * AddressActivity with request code 201, and onActivityResult reloads the list when that screen
 * returns RESULT_OK.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_address_list.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.AddressListAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.AddressListViewModel
import org.bridato.gyfc.widget.CommonTipsDialog
import org.bridato.gyfc.widget.SpaceItemDecoration

class AddressListActivity : BaseActivity<AddressListViewModel>() {

    companion object {
        /**
         * Key for the address in the bundle sent to AddressActivity and in the result intent
         * returned to the caller.
         */
        const val ADDRESS = "address"
    }

    /**
     * Assigned in initView, and the resultAddress observer writes to it, so it must exist before
     * that LiveData delivers data.
     */
    private lateinit var mAdapter: RecyclerAdapter<Address>

    override fun providerTitleRes(): Int = R.string.address_list

    override fun providerTitleView(): View? = tool_bar

    override fun providerViewModel(): Class<AddressListViewModel> =
        AddressListViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_address_list

    override fun initView() {
        super.initView()
        rcl_content.layoutManager = LinearLayoutManager(this)
        rcl_content.addItemDecoration(SpaceItemDecoration(0, 0, 0, 20, 1))
        mAdapter = RecyclerAdapter<Address>().apply {
            // The first handler opens the editor, the second confirms a delete and the third
            // returns the tapped address.
            addDelegateAdapter(AddressListAdapter(
                {
                    val bundle = Bundle().apply {
                        putSerializable(ADDRESS, it)
                    }
                    // Uses the same 201 that onActivityResult checks, so a successful edit
                    // triggers a reload.
                    jumpToActivity(AddressActivity::class.java, bundle, 201)
                },
                { address ->
                    // Ask for confirmation before deleting the address
                    CommonTipsDialog(
                        this@AddressListActivity,
                        getString(R.string.delete_address),
                        getString(R.string.warm_prompt),
                        onEnsure = {
                            mViewModel?.deleteAddress(address.id.toString())
                        }
                    ).show()
                },
                {
                    // Packs the chosen address under ADDRESS and closes, so the calling screen
                    // receives it as the result.
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putSerializable(ADDRESS, it)
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            ))
        }
        rcl_content.adapter = mAdapter

        setOnClickListener(tv_add_address, iv_title_back) {
            when (it) {
                iv_title_back -> {
                    // Back also reports RESULT_OK, but with an empty intent, so the caller gets no
                    // ADDRESS extra.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                tv_add_address -> {
                    jumpToActivity(AddressActivity::class.java, request = 201)
                }
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { vm ->
            vm.resultAddress.observe(this, Observer {
                mAdapter.setDataList(it)
            })
            vm.resultDeleteAddress.observe(this, Observer {
                // Shows a toast for either outcome, and refetches only after a successful delete.
                showToast(getString(if (it) R.string.delete_success else R.string.delete_fail))
                if (it) {
                    vm.getAllAddress()
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.getAllAddress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Adding and editing share code 201, so either one reloads the list; a cancel or any other
        // request code leaves it unchanged.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            mViewModel?.getAllAddress()
        }
    }
}
