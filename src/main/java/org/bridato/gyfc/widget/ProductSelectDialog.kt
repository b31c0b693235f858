/*
 * Bottom sheet where the user picks one product variant from a three-column grid, sets a quantity
 * and confirms. setData fills both mData, which maps a tapped position back to a Product, and the
 * adapter's list, so it must follow initView, which creates mAdapter. Picking an item shows its
 * unit price and specifications and resets the quantity to 1. The AddSubtractView then updates the
 * quantity and the total price, and the confirm button hands the product and quantity to the
 * callback.
 */
package org.bridato.gyfc.widget

import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.adapter.ProductSelectAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.Product
import org.gyfc.student.R

/**
 * 选择商品属性
 */
class ProductSelectDialog(private val callback: (Product, Int) -> Unit) : BaseBottomSheetDialogFragment() {

    /**
     * Null until a grid item is picked; the price, quantity and confirm paths all check it.
     */
    private var product: Product? = null
    private val mData = arrayListOf<Product>()
    private var mNumber = 1

    private lateinit var rclProduct: RecyclerView
    private lateinit var tvPrice: TextView
    private lateinit var tvChoiceProduct: TextView
    private lateinit var tvNumber: TextView
    private lateinit var asv: AddSubtractView
    private lateinit var tvSure: TextView

    override fun providerLayout(): Int = org.bridato.gyfc.R.layout.dialog_select_product

    private lateinit var mAdapter: RecyclerAdapter<Product>

    override fun initView() {
        super.initView()
        val view = getMDialogView()
        tvPrice = view.findViewById(R.id.tv_price)
        tvChoiceProduct = view.findViewById(R.id.tv_choice_product)
        tvNumber = view.findViewById(R.id.tv_number)
        rclProduct = view.findViewById(org.bridato.gyfc.R.id.rcl_product)
        asv = view.findViewById(org.bridato.gyfc.R.id.asv)
        tvSure = view.findViewById(org.bridato.gyfc.R.id.tv_sure)

        rclProduct.layoutManager = GridLayoutManager(view.context, 3)
        rclProduct.addItemDecoration(SpaceItemDecoration(top = 0, right = 0, bottom = 24))
        val adapter = RecyclerAdapter<Product>()
        adapter.addDelegateAdapter(
            ProductSelectAdapter(
                {
                    // A position of -1 from the adapter is ignored, so the previous choice stays.
                    if (it != -1) {
                        product = mData[it]
                        tvPrice.text =
                            view.context.getString(org.bridato.gyfc.R.string.goods_price, product?.price)
                        // Each specification is followed by a space, so ["Red", "L"] becomes "Red
                        // L "; with null specifications the text is empty.
                        val buffer = StringBuffer()
                        product?.let {
                            it.specifications?.let {
                                it.forEach { spec ->
                                    buffer.append(spec)
                                    buffer.append(" ")
                                }
                            }
                        }
                        tvChoiceProduct.text =
                            getString(org.bridato.gyfc.R.string.already_choice_s, buffer.toString())
                        // A new variant restarts the quantity at 1, both in the stepper and in
                        // mNumber.
                        asv.setGoodsNumber(1)
                        mNumber = 1
                    }
                },
                { adapter.notifyDataSetChanged() })
        )
        mAdapter = adapter
        rclProduct.adapter = mAdapter
        tvSure.setOnClickListener {
            product?.let {
                callback.invoke(
                    it,
                    mNumber
                )
            }
            // Dismisses even when nothing was chosen, and in that case the callback is not called.
            dismiss()
        }
        asv.setOnNumberListener(object : AddSubtractView.OnNumberListener {
            override fun onNumber(number: Int) {
                product?.let {
                    mNumber = number
                    // The total is quantity times unit price, so 3 at 20 shows 60.
                    tvPrice.text = getString(org.bridato.gyfc.R.string.goods_price, number * it.price)
                } ?: let {
                    Toast.makeText(view.context, "请先选择产品类型", Toast.LENGTH_LONG).show()
                    // With no product, the stepper is set back to 0 while mNumber keeps its
                    // earlier value.
                    asv.setGoodsNumber(0)
                }
            }
        })
    }

    fun setData(data: ArrayList<Product>) {
        mData.clear()
        mData.addAll(data)
        mAdapter.setDataList(data)
    }

}
