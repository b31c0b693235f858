/*
 * Lets the user confirm goods, choose a delivery address and pay, either for one product bought
 * directly or for a checked-out cart, depending on the "order_type" extra. initView reads the
 * extras, fills the list and the total price, and shows the address views or the empty-address
 * prompt. Tapping pay needs an address and then asks the view model for an order number. The
 * observers in subscribeUi then chain the steps: order number, submit (buy-now or cart), pay info,
 * goPay; a queried order status opens the order list and closes this screen. A chosen address
 * comes back through onActivityResult under REQUEST_CODE.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_fill_order.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.FillOrderAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.bean.MallCartCheckOut
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.viewmodel.FillOrderViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

/**
 * 填写订单
 */
class FillOrderActivity : BaseActivity<FillOrderViewModel>() {

    /**
     * A value of 1 selects the single-product buy-now path; any other value is handled as a cart
     * checkout.
     */
    private var mFromType: Int = 0

    private val mData: ArrayList<Product> = arrayListOf()
    private lateinit var mAdapter: RecyclerAdapter<Product>
    private lateinit var mDelegateAdapter: FillOrderAdapter
    /**
     * Stays null until an address is known, and while null the pay button only shows a toast; it
     * is set from the cart checkout, the default address in the loaded list, or the address the
     * user picks.
     */
    private var mAddress: Address? = null

    /**
     * Stays -1 unless a cart checkout supplies couponId; it is only sent with submitMallCart.
     */
    private var mCouponId: Long = -1

    override fun providerContentId(): Int = R.layout.activity_fill_order

    override fun providerTitleRes(): Int = R.string.fill_order

    override fun providerViewModel(): Class<FillOrderViewModel> = FillOrderViewModel::class.java

    override fun providerTitleView(): View? {
        return tool_bar
    }

    override fun initView() {
        super.initView()
        rcl_content.layoutManager = LinearLayoutManager(this)
        rcl_content.addItemDecoration(SpaceItemDecoration(0, 0, 0, 20, 1))
        mAdapter = RecyclerAdapter()
        mDelegateAdapter = FillOrderAdapter(this)
        mAdapter.addDelegateAdapter(mDelegateAdapter)
        rcl_content.adapter = mAdapter
        val listener = View.OnClickListener {
            // All three address views open the address list for a result, which onActivityResult
            // handles.
            if (it == iv_address || it == iv_no_address || it == tv_no_address) {
                jumpToActivity(
                    AddressListActivity::class.java,
                    request = REQUEST_CODE
                )
            } else if (it == tv_pay_now) {
                if (mAddress == null) {
                    showToast("请先选择收货地址")
                    return@OnClickListener
                }
                // Only the order number is requested here; the resultOrderNumber observer submits
                // the order once it arrives.
                mViewModel?.run {
                    getOrderNumber()
                }
            }
        }
        setOnClickListener(arrayOf<View>(tv_no_address, iv_no_address, iv_address, tv_pay_now), listener)
        val extras = intent.extras
        // Missing extras or a missing key give 0, which takes the cart path.
        mFromType = extras?.getInt("order_type", 0) ?: 0
        mDelegateAdapter.setFrom(mFromType)
        if (mFromType == 1) {
            // Only the buy-now path loads the address list, because the cart path already carries
            // its address.
            mViewModel?.getAllAddress()
            // The extra must be present, since a null value makes this non-null cast throw.
            val product = extras?.getSerializable("product") as Product
            mData.add(product)
            mAdapter.setDataList(mData)
            // The total is buyNumber times price, for example 3 × 12.5 = 37.5 formatted into
            // goods_price.
            tv_all_price.text = getString(R.string.goods_price, product.buyNumber * product.price)
        } else {
            val mallCartCheckOut = extras?.getSerializable("mall_cart") as MallCartCheckOut
            // A null goods list is treated as empty.
            mData.addAll(mallCartCheckOut.checkedGoodsList ?: arrayListOf())
            mAdapter.setDataList(mData)
            tv_all_price.text = getString(R.string.goods_price, mallCartCheckOut.actualPrice)
            mCouponId = mallCartCheckOut.couponId
            // An addressId of 0 means no address yet. If the id is non-zero but checkedAddress is
            // null, no view is toggled and mAddress stays null.
            if (mallCartCheckOut.addressId == 0L) {
                group_no_address.visible()
                group_address_detail.gone()
                tv_tag.gone()
            } else {
                mallCartCheckOut.checkedAddress?.let {
                    mAddress = it
                    group_no_address.gone()
                    group_address_detail.visible()
                    tv_tag.visible()
                    tv_address_area.text = "${it.provinceName}  ${it.cityName}  ${it.areaName}"
                    tv_address_location.text = it.address
                    tv_name_phone.text = "${it.name}  ${it.mobile}"
                }
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            queryOrderStatus.observe(this@FillOrderActivity, Observer {
                jumpToActivity(MyOrderActivity::class.java)
                finish()
            })
            resultPayInfo.observe(this@FillOrderActivity, Observer {
                // The pair is passed to goPay in reverse order: second first, then first.
                mViewModel?.goPay(it.second, it.first, this@FillOrderActivity)
            })
            resultSubmit.observe(this@FillOrderActivity, Observer {
                // A null or empty submit result shows a failure toast and stops the chain.
                if (it != null && it.isNotEmpty()) {
                    mViewModel?.getAppPayInfo(it)
                } else {
                    showToast(getString(R.string.submit_order_number_fail))
                }
            })
            resultOrderNumber.observe(this@FillOrderActivity, Observer {
                if (it == null) {
                    showToast(getString(R.string.get_order_number_fail))
                } else {
                    val message = et_leave_message.text.toString()
                    if (mFromType == 1) {
                        // In the buy-now path the list holds exactly the one product added in
                        // initView.
                        val product = mData.first()
                        mAddress?.let { address ->
                            mViewModel?.submitBuyNow(
                                it, product.goodsId, product.id, product.buyNumber, address.id, message
                            )
                        }
                    } else {
                        mAddress?.let { address ->
                            mViewModel?.submitMallCart(it, address.id, message, mCouponId)
                        }
                    }
                }
            })
            resultAddress.observe(this@FillOrderActivity, Observer {
                if (it.isNullOrEmpty()) {
                    group_no_address.visible()
                    tv_tag.gone()
                    group_address_detail.gone()
                } else {
                    var isDefault = false
                    // The loop does not stop at the first match, so if several addresses are
                    // marked default, the last one fills the views and mAddress.
                    for (address in it) {
                        if (address.isDefault) {
                            isDefault = true
                            group_no_address.gone()
                            group_address_detail.visible()
                            tv_tag.visible()
                            tv_address_area.text =
                                "${address.provinceName}  ${address.cityName}  ${address.areaName}"
                            tv_address_location.text = address.address
                            tv_name_phone.text = "${address.name}  ${address.mobile}"
                            mAddress = address
                        }
                    }
                    // With no default address the empty prompt is shown, and mAddress keeps its
                    // previous value.
                    if (!isDefault) {
                        group_no_address.visible()
                        group_address_detail.gone()
                        tv_tag.gone()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A result that carries extras must include "address", because the non-null cast
            // throws otherwise.
            if (data != null && data.extras != null) {
                group_no_address.gone()
                group_address_detail.visible()
                val extras = data.extras
                mAddress = extras?.getSerializable("address") as Address
                mAddress?.let {
                    if (it.isDefault) {
                        tv_tag.visible()
                    } else {
                        tv_tag.gone()
                    }
                    tv_address_area.text = "${it.provinceName}  ${it.cityName}  ${it.areaName}"
                    tv_address_location.text = it.address
                    tv_name_phone.text = "${it.name}  ${it.mobile}"
                }
            } else {
                // A successful result with no data reloads the list, and the resultAddress
                // observer then shows the default address.
                mViewModel?.getAllAddress()
            }
        }
    }

    companion object {
        /**
         * Used both to start AddressListActivity and to recognise its result.
         */
        const val REQUEST_CODE = 201
    }
}
