/*
 * Shows the shopping cart, where the user can check rows, change quantities, delete checked rows
 * or check out. initData asks the view model for the cart, and the resultMallCart observer copies
 * the returned list into mData and the adapter. Row callbacks, the bottom buttons and the
 * select-all box all send requests through mViewModel. The resultCheckOutMallCart observer either
 * shows a toast or opens FillOrderActivity and closes this screen. curStatus decides whether the
 * bottom button checks out or deletes.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_mall_car.*
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MallCarAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Product
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.MallCarViewModel
import org.bridato.gyfc.widget.SpaceItemDecoration

class MallCarActivity : BaseActivity<MallCarViewModel>() {

    companion object {
        /**
         * Bundle key under which the checkout result is passed to FillOrderActivity.
         */
        const val MALL_CART = "mall_cart"
    }

    override fun providerViewModel(): Class<MallCarViewModel> = MallCarViewModel::class.java

    override fun providerTitleView(): View = tool_bar

    override fun providerTitleRes(): Int = R.string.mall_car

    override fun providerContentId(): Int = R.layout.activity_mall_car

    private lateinit var mAdapter: RecyclerAdapter<Product>

    /**
     * Rows from the latest cart response; the row callbacks look up products by adapter position,
     * so this list must match the adapter's list.
     */
    private val mData: ArrayList<Product> = arrayListOf()

    override fun initView() {
        super.initView()
        //布局管理
        rcl_content.layoutManager = LinearLayoutManager(this)
        //分割线
        rcl_content.addItemDecoration(SpaceItemDecoration(0, 0, 0, 40, 1))
        //适配器
        val checkListener: (pos: Int, checked: Boolean) -> Unit = { pos: Int, checked: Boolean ->
            val product = mData[pos]
            val ids: ArrayList<Long> = arrayListOf()
            ids.add(product.productId)
            mViewModel?.checkMallCart(ids, checked)
        }
        // Sends productId, goodsId and id together with the new quantity of the product at that
        // row.
        val quantityListener: (pos: Int, quantity: Int) -> Unit = { pos: Int, quantity: Int ->
            val product = mData[pos]
            mViewModel?.updateMallCart(product.productId, quantity, product.goodsId, product.id)
        }
        // MallCarAdapter draws each row and receives both callbacks.
        mAdapter = RecyclerAdapter<Product>().apply {
            addDelegateAdapter(MallCarAdapter(this@MallCarActivity, checkListener, quantityListener))
        }
        rcl_content.adapter = mAdapter

        val listener = View.OnClickListener {
            when (it) {

                iv_title_back ->
                    finish()

                // Flips between pay mode and delete mode, and the bottom button's label changes to
                // match.
                tv_edit ->
                    if (curStatus) {
                        curStatus = false
                        tv_go_pay.text = getString(R.string.delete)
                    } else {
                        curStatus = true
                        tv_go_pay.text = getString(R.string.go_pay)
                    }

                tv_go_pay ->
                    if (curStatus) {
                        // Only an empty cart is blocked here; whether any row is checked is judged
                        // from the checkout result.
                        if (mData.isEmpty())
                            getString(R.string.please_choice_product2).showToast()
                        else
                            mViewModel?.checkOutMallCart()
                    } else {
                        // Cleared first so that earlier delete taps do not add old rows again.
                        removeList.clear()
                        mData.forEach { if (it.checked) removeList.add(it) }
                        val ids = arrayListOf<Long>().apply {
                            removeList.forEach { add(it.productId) }
                        }
                        if (ids.isEmpty()) {
                            getString(R.string.please_choice_delete_product).showToast()
                        } else
                            mViewModel?.deleteMallCart(ids)
                    }
            }
        }
        setOnClickListener(tv_edit, tv_go_pay, iv_title_back, clickListener = listener)

        //选择所有产品
        cb_all.setOnCheckedChangeListener { buttonView, isChecked ->
            val ids = arrayListOf<Long>()
            // Both branches send every product id and differ only in the flag, so with 3 rows,
            // unchecking sends all 3 ids with false.
            if (isChecked) {
                mData.forEach { ids.add(it.productId) }
                mViewModel?.checkMallCart(ids, true)
            } else {
                mData.forEach { ids.add(it.productId) }
                mViewModel?.checkMallCart(ids, false)
            }
            // Redraws from the current mData; this listener does not change any row's checked flag
            // locally.
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * true means the bottom button checks out, false means it deletes checked rows.
     */
    private var curStatus = true

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            //结算购物车
            resultCheckOutMallCart.observe(this@MallCarActivity, Observer {
                // A null goods list counts as size 0, so the user gets the toast instead of moving
                // on.
                if ((it.checkedGoodsList?.size
                        ?: 0) < 1
                ) {
                    "请先选择商品".showToast()
                } else {
                    val bundle = Bundle()
                    bundle.putSerializable(MALL_CART, it)
                    bundle.putInt("order_type", 2)
                    jumpToActivity(FillOrderActivity::class.java, bundle)
                    // The cart closes after moving on to the order form.
                    finish()
                }
            })
            //购物车主界面
            resultMallCart.observe(this@MallCarActivity, Observer {
                if (it == null) return@Observer
                // If cartList is null, the old rows stay, but the price line still updates.
                it.cartList?.run {
                    mData.clear()
                    mData.addAll(this)
                    mAdapter.setDataList(mData)
                }
                tv_goods_price.text = getString(R.string.goods_price, it.cartTotal?.checkedGoodsAmount)
            })
        }

    }

    override fun initData() {
        super.initData()
        // The reply arrives through resultMallCart, which fills the list.
        mViewModel?.getMyCart()
    }


    /**
     * Scratch list of checked rows, used only while building delete ids.
     */
    private val removeList = arrayListOf<Product>()
}
